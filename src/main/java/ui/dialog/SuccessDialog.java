/*
 * Builds a non-cancelable success alert from the dialog_success layout that shows an optional
 * message and runs an optional callback when OK is pressed. The constructor inflates the view and
 * checks its two required children while the weakly held context is alive. setupDialog then
 * applies the window, cancel and message settings, and a DialogButtonListener is attached to the
 * button. That listener reads callback and dialog from this object, runs the callback and
 * dismisses the dialog. onDismissed then releases the binding and the dialog.
 */
package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBindings;

import java.lang.ref.WeakReference;

import ui.binding.StatusBinding;
import vn.jalvania.sdk.auth.R;

public final class SuccessDialog {
    public final WeakReference<Context> contextRef;
    public final String message;
    /**
     * Read by DialogButtonListener and run before the dialog is dismissed; when it is null the
     * button only dismisses.
     */
    public final Runnable callback;
    public StatusBinding binding;
    public AlertDialog dialog;

    public SuccessDialog(@Nullable Context ctx, @Nullable String message, @Nullable Runnable callback) {
        this.contextRef = new WeakReference<>(ctx);
        this.message = message;
        this.callback = callback;
        Context context = contextRef.get();
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_success, null, false);
            int buttonOkId = R.id.button_ok;
            TextView buttonOk = ViewBindings.findChildViewById(view, buttonOkId);
            if (buttonOk == null) {
                String resourceName = view.getResources().getResourceName(buttonOkId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            int contentId = R.id.content;
            TextView content = ViewBindings.findChildViewById(view, contentId);
            if (content == null) {
                String resourceName = view.getResources().getResourceName(contentId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            this.binding = new StatusBinding((LinearLayout) view, buttonOk, content);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.JalvaNia_DialogTheme);
            this.dialog = builder.setView(binding.root).create();
        }
        setupDialog();
        if (binding != null) {
            binding.buttonOk.setOnClickListener(new DialogButtonListener(this));
        }
    }

    public final void setupDialog() {
        if (dialog == null) {
            return;
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // There is no fallback text here: a null or empty message leaves whatever text the layout
        // defines.
        if (!TextUtils.isEmpty(message) && binding != null) {
            binding.messageText.setText(message);
        }
        // Dismissal from any path, including the OK button, goes through onDismissed.
        dialog.setOnDismissListener(this::onDismissed);
    }

    /**
     * Detaches the button listener, which holds this object, and the dismiss listener before
     * nulling both fields, so the views no longer reach this instance.
     */
    public final void onDismissed(@NonNull DialogInterface di) {
        if (binding != null) {
            binding.buttonOk.setOnClickListener(null);
            binding = null;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog = null;
        }
    }
}
