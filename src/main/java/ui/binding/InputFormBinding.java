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
 * Single-input form: a ConstraintLayout root, an inner content LinearLayout, a title, and one
 * EditText with a TextInputLayout.
 */
public final class InputFormBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final TextInputLayout inputLayout;

    public InputFormBinding(@NonNull ConstraintLayout root,
                             @NonNull LinearLayout contentLayout,
                             @NonNull TextView titleText, @NonNull EditText inputField,
                             @NonNull TextInputLayout inputLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
    }

    /**
     * Returns the ConstraintLayout root, not contentLayout, so the whole form is what gets
     * attached.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
