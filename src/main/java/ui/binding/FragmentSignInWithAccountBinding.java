package ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Sign-in form under a ConstraintLayout root: back, forgot password, login and sign-up buttons,
 * the save password box, and the username and password with their layouts.
 */
public final class FragmentSignInWithAccountBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout buttonBack;

    @NonNull
    public final AppCompatTextView buttonForgotPassword;

    @NonNull
    public final AppCompatTextView buttonLogin;

    @NonNull
    public final AppCompatTextView buttonSignUp;

    @NonNull
    public final CheckBox savePasswordCheckBox;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputLayout userNameLayout;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final EditText userNameInput;

    /**
     * Argument order is buttons, checkbox, layouts, then inputs, with the password before the
     * username in each pair. Same-typed arguments such as the buttons or the EditTexts can be
     * swapped without a compile error.
     */
    public FragmentSignInWithAccountBinding(@NonNull ConstraintLayout root,
                                     @NonNull LinearLayout buttonBack,
                                     @NonNull AppCompatTextView buttonForgotPassword,
                                     @NonNull AppCompatTextView buttonLogin,
                                     @NonNull AppCompatTextView buttonSignUp,
                                     @NonNull CheckBox savePasswordCheckBox,
                                     @NonNull TextInputLayout passwordLayout,
                                     @NonNull TextInputLayout userNameLayout,
                                     @NonNull EditText passwordInput,
                                     @NonNull EditText userNameInput) {
        this.root = root;
        this.buttonBack = buttonBack;
        this.buttonForgotPassword = buttonForgotPassword;
        this.buttonLogin = buttonLogin;
        this.buttonSignUp = buttonSignUp;
        this.savePasswordCheckBox = savePasswordCheckBox;
        this.passwordLayout = passwordLayout;
        this.userNameLayout = userNameLayout;
        this.passwordInput = passwordInput;
        this.userNameInput = userNameInput;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
