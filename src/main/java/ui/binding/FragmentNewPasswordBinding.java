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
 * New password form under a ConstraintLayout root: a back button, a continue button, and the
 * password and its confirmation, each with its TextInputLayout.
 */
public final class FragmentNewPasswordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout buttonBack;

    @NonNull
    public final TextView buttonContinue;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final EditText rePasswordInput;

    @NonNull
    public final TextInputLayout rePasswordLayout;

    @NonNull
    public final TextInputLayout passwordLayout;

    /**
     * Argument order puts both inputs before both layouts, and the confirmation's layout before
     * the password's. The EditText arguments share one type, so swapping them still compiles.
     */
    public FragmentNewPasswordBinding(@NonNull ConstraintLayout root,
                                @NonNull LinearLayout buttonBack,
                                @NonNull TextView buttonContinue, @NonNull EditText passwordInput,
                                @NonNull EditText rePasswordInput,
                                @NonNull TextInputLayout rePasswordLayout,
                                @NonNull TextInputLayout passwordLayout) {
        this.root = root;
        this.buttonBack = buttonBack;
        this.buttonContinue = buttonContinue;
        this.passwordInput = passwordInput;
        this.rePasswordInput = rePasswordInput;
        this.rePasswordLayout = rePasswordLayout;
        this.passwordLayout = passwordLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
