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
     * Holds the day, month and year dropdown and layout pairs under one LinearLayout root. Every reference is set
     * once in the constructor and never reassigned.
     */
    @NonNull
    public final LinearLayout root;

    /**
     * Each dropdown pairs with the TextInputLayout declared right after it: day, month, then year.
     */
    @NonNull
    public final AppCompatAutoCompleteTextView dayDropdown;

    @NonNull
    public final TextInputLayout dayLayout;

    @NonNull
    public final AppCompatAutoCompleteTextView monthDropdown;

    @NonNull
    public final TextInputLayout monthLayout;

    @NonNull
    public final AppCompatAutoCompleteTextView yearDropdown;

    @NonNull
    public final TextInputLayout yearLayout;

    public AutoCompleteFormBinding(@NonNull LinearLayout root,
                                    @NonNull AppCompatAutoCompleteTextView dayDropdown,
                                    @NonNull TextInputLayout dayLayout,
                                    @NonNull AppCompatAutoCompleteTextView monthDropdown,
                                    @NonNull TextInputLayout monthLayout,
                                    @NonNull AppCompatAutoCompleteTextView yearDropdown,
                                    @NonNull TextInputLayout yearLayout) {
        this.root = root;
        this.dayDropdown = dayDropdown;
        this.dayLayout = dayLayout;
        this.monthDropdown = monthDropdown;
        this.monthLayout = monthLayout;
        this.yearDropdown = yearDropdown;
        this.yearLayout = yearLayout;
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
