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
 * Two-input form with three labels and a terms checkbox, under a ConstraintLayout root.
 */
public final class RegisterTermsFormBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AppCompatTextView labelOne;

    @NonNull
    public final AppCompatTextView labelTwo;

    @NonNull
    public final AppCompatTextView labelThree;

    @NonNull
    public final CheckBox termsCheckBox;

    @NonNull
    public final TextInputLayout firstLayout;

    @NonNull
    public final TextInputLayout secondLayout;

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final EditText secondInput;

    /**
     * Argument order is labels, checkbox, layouts, then inputs. This is the reverse of
     * RegisterFormBinding, where inputs come before layouts. Same-typed arguments such as the
     * labels or the EditTexts can be swapped without a compile error.
     */
    public RegisterTermsFormBinding(@NonNull ConstraintLayout root,
                                     @NonNull LinearLayout contentLayout,
                                     @NonNull AppCompatTextView labelOne,
                                     @NonNull AppCompatTextView labelTwo,
                                     @NonNull AppCompatTextView labelThree,
                                     @NonNull CheckBox termsCheckBox,
                                     @NonNull TextInputLayout firstLayout,
                                     @NonNull TextInputLayout secondLayout,
                                     @NonNull EditText firstInput,
                                     @NonNull EditText secondInput) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.termsCheckBox = termsCheckBox;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
