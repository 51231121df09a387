package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Single-input form: a ConstraintLayout root, a back button, a continue button, and one EditText
 * with a TextInputLayout.
 */
public final class InputFormBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout buttonBack;

    @NonNull
    public final TextView buttonContinue;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final TextInputLayout inputLayout;

    public InputFormBinding(@NonNull ConstraintLayout root,
                             @NonNull LinearLayout buttonBack,
                             @NonNull TextView buttonContinue, @NonNull EditText inputField,
                             @NonNull TextInputLayout inputLayout) {
        this.root = root;
        this.buttonBack = buttonBack;
        this.buttonContinue = buttonContinue;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
    }

    /**
     * Returns the ConstraintLayout root, so the whole form is what gets attached.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
