/*
 * Handles the OK button of a SuccessDialog by running its optional callback, ignoring any
 * exception it throws, and then dismissing the dialog if it is still showing.
 */
package ui.dialog;

import android.view.View;

import androidx.annotation.NonNull;

public final class DialogButtonListener implements View.OnClickListener {
    public final SuccessDialog owner;

    public DialogButtonListener(@NonNull SuccessDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.callback != null) {
            try {
                owner.callback.run();
            } catch (Exception ignored) {
            }
        }
        // Dismissing fires SuccessDialog.onDismissed, which clears the owner's dialog and binding.
        if ((owner.dialog != null) && owner.dialog.isShowing()) {
            try {
                owner.dialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }
}
