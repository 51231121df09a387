/*
 * Lets callers react only to finished edits: the before and during change hooks are final no-ops,
 * and afterTextChanged forwards the edited text to the single abstract onEditableChanged.
 */
package util2;

import androidx.annotation.NonNull;

@SuppressWarnings("NullableProblems")
public abstract class SimpleTextWatcher implements android.text.TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(@NonNull android.text.Editable s) {
        onEditableChanged(s);
    }

    public abstract void onEditableChanged(@NonNull android.text.Editable s);
}
