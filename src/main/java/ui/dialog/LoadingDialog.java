/*
 * Wraps a non-cancelable loading AlertDialog tied to a weakly held Activity, logging each failure
 * instead of throwing. The constructor inflates LoadingDialogBinding and builds the dialog, and
 * setupDialog then applies the window and cancel settings. dismiss only hides the dialog, while
 * forceCleanup dismisses it, drops the dialog and binding, and marks the object destroyed. The
 * destroyed flag turns later dismiss calls into no-ops and makes isShowing report false. finalize
 * runs forceCleanup if it never ran.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import app.logging.Logger;
import ui.binding.LoadingDialogBinding;
import vn.jalvania.sdk.auth.R;

public final class LoadingDialog {
    public final WeakReference<Activity> activityRef;
    public AlertDialog dialog;
    public LoadingDialogBinding binding;
    /**
     * Set only by forceCleanup and never reset, so once it is true the instance stays unusable.
     */
    public boolean destroyed = false;

    public LoadingDialog(@Nullable Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        Context context = activityRef.get();
        // A null or collected activity leaves dialog null; setupDialog then returns at once and
        // isShowing reports false.
        if (context == null) {
            Logger.warn("LoadingDialog", "Context is null, cannot initialize LoadingDialog");
        } else {
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                binding = LoadingDialogBinding.inflate(inflater);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context,
                        R.style.JalvaNia_Loading
                );
                builder.setView(binding.root);
                dialog = builder.create();
            } catch (Exception e) {
                Logger.error("LoadingDialog", "Error initializing LoadingDialog components", e);
            }
        }
        setupDialog();
    }

    public final boolean isShowing() {
        try {
            if (dialog == null) {
                return false;
            }
            boolean isShowing = dialog.isShowing();
            // Both conditions must hold, so a destroyed instance never reports that it is showing.
            return isShowing && !destroyed;
        } catch (Exception e) {
            Logger.error("LoadingDialog", "Error checking dialog showing state", e);
            return false;
        }
    }

    public final void dismiss() {
        // After forceCleanup the dialog is already null, so this returns with a warning instead of
        // doing nothing silently.
        if (destroyed) {
            Logger.warn("LoadingDialog", "LoadingDialog already destroyed");
            return;
        }
        try {
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
                Logger.debug("LoadingDialog", "LoadingDialog dismissed successfully");
            }
        } catch (Exception e) {
            Logger.error("LoadingDialog", "Error dismissing LoadingDialog", e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void finalize() throws Throwable {
        try {
            // Cleanup runs here only when forceCleanup was never called; finalize is invoked from
            // the garbage collector's finalizer thread.
            if (!destroyed) {
                Logger.warn("LoadingDialog", "LoadingDialog not properly destroyed, cleaning up in finalize");
                forceCleanup();
            }
        } finally {
            super.finalize();
        }
    }

    public final void forceCleanup() {
        Logger.warn("LoadingDialog", "Force cleanup LoadingDialog");
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            Logger.error("LoadingDialog", "Error in force cleanup", e);
        } finally {
            binding = null;
            destroyed = true;
        }
    }

    public final void setupDialog() {
        if (dialog == null) {
            return;
        }
        try {
            Window window = dialog.getWindow();
            // Must be requested before the dialog's content is set, so it is done right after
            // create.
            if (window != null) window.requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // This listener only logs, so the dialog and binding survive a dismiss; only
            // forceCleanup releases them.
            dialog.setOnDismissListener(di -> Logger.debug("LoadingDialog", "LoadingDialog dismissed"));
        } catch (Exception e) {
            Logger.error("LoadingDialog", "Error setting up LoadingDialog", e);
        }
    }
}
