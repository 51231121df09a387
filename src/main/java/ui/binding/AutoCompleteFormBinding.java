package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Widget dạng autocomplete
 */
public final class AutoCompleteFormBinding implements ViewBinding {
    /**
     * Holds three dropdown and layout pairs under one LinearLayout root. Every reference is set
     * once in the constructor and never reassigned.
     */
    @NonNull
    public final LinearLayout root;

    /**
     * Each dropdown pairs with the TextInputLayout declared right after it: first with first,
     * second with second, third with third.
     */
    @NonNull
    public final AppCompatAutoCompleteTextView firstDropdown;

    @NonNull
    public final TextInputLayout firstLayout;

    @NonNull
    public final AppCompatAutoCompleteTextView secondDropdown;

    @NonNull
    public final TextInputLayout secondLayout;

    @NonNull
    public final AppCompatAutoCompleteTextView thirdDropdown;

    @NonNull
    public final TextInputLayout thirdLayout;

    public AutoCompleteFormBinding(@NonNull LinearLayout root,
                                    @NonNull AppCompatAutoCompleteTextView firstDropdown,
                                    @NonNull TextInputLayout firstLayout,
                                    @NonNull AppCompatAutoCompleteTextView secondDropdown,
                                    @NonNull TextInputLayout secondLayout,
                                    @NonNull AppCompatAutoCompleteTextView thirdDropdown,
                                    @NonNull TextInputLayout thirdLayout) {
        this.root = root;
        this.firstDropdown = firstDropdown;
        this.firstLayout = firstLayout;
        this.secondDropdown = secondDropdown;
        this.secondLayout = secondLayout;
        this.thirdDropdown = thirdDropdown;
        this.thirdLayout = thirdLayout;
    }

    /**
     * Returns the LinearLayout itself, so callers attach the whole form rather than any single
     * pair.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
