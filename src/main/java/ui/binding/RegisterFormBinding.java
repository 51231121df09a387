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
 * Two-input form under a ConstraintLayout root, with an inner content layout and a title.
 */
public final class RegisterFormBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final EditText secondInput;

    @NonNull
    public final TextInputLayout firstLayout;

    @NonNull
    public final TextInputLayout secondLayout;

    /**
     * Argument order puts both inputs before both layouts, so firstInput and firstLayout are not
     * adjacent. The EditText arguments share one type, so swapping them still compiles.
     */
    public RegisterFormBinding(@NonNull ConstraintLayout root,
                                @NonNull LinearLayout contentLayout,
                                @NonNull TextView titleText, @NonNull EditText firstInput,
                                @NonNull EditText secondInput,
                                @NonNull TextInputLayout firstLayout,
                                @NonNull TextInputLayout secondLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
