/*
 * Sets or clears the full name layout's error on each edit.
 */
package app.registration;

import android.text.Editable;

import androidx.annotation.NonNull;

import util2.SimpleTextWatcher;
import vn.jalvania.sdk.auth.R;

/**
 * Live check of the full name: at least two words, as submitForm requires.
 */
public final class FullNameWatcher extends SimpleTextWatcher {
    public final RegisterFragment owner;

    public FullNameWatcher(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEditableChanged(@NonNull Editable s) {
        String fullName = s.toString().trim();
        // Trimming first keeps a leading space from producing an empty first token. "Ann" gives
        // one word and gets the error, while "Ann  Lee" splits on the run of spaces into two words
        // and passes.
        if (fullName.isEmpty() || fullName.split("\\s+").length < 2) {
            owner.binding.fullNameLayout.setError(owner.getContext().getString(R.string.error_full_name_invalid));
        } else {
            owner.binding.fullNameLayout.setError(null);
        }
    }
}
