/*
 * Builds a non-cancelable error alert from the dialog_error layout that shows the given message,
 * or a default unknown-error string, with an OK button that dismisses it. The constructor inflates
 * the view and creates the dialog only while the weakly held context is still alive. It then calls
 * configure, which sets the window, cancel and dismiss behaviour, and bindButton, which wires the
 * button. Dismissal runs clear, which drops the binding and the dialog.
 */
package ui.dialog;

import android.content.Context;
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

import ui.binding.InfoBinding;
import vn.jalvania.sdk.auth.R;

public final class ErrorDialog {
    /**
     * Held weakly so the dialog does not keep a context alive; configure and bindButton re-read it
     * and return early once it has been collected.
     */
    public final WeakReference<Context> contextRef;
    public final String message;
    public InfoBinding binding;
    public AlertDialog dialog;

    /**
     * When ctx is null or already collected, binding and dialog stay null, and both configure and
     * bindButton return early, leaving an inert object.
     */
    public ErrorDialog(@Nullable Context ctx, @Nullable String message) {
        this.contextRef = new WeakReference<>(ctx);
        this.message = message;
        Context context = contextRef.get();
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false);
            int id = R.id.button_ok;
            TextView buttonOk = ViewBindings.findChildViewById(view, id);
            // A layout that lacks either required child fails here, with the resource name in the
            // NullPointerException, instead of failing later on a null view.
            if (buttonOk == null) {
                String resourceName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(view, id);
            if (content == null) {
                String resourceName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            this.binding = new InfoBinding((LinearLayout) view, buttonOk, content);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.JalvaNia_DialogTheme);
            this.dialog = builder.setView(binding.root).create();
        }
        configure();
        bindButton();
    }

    public final void configure() {
        Context context = contextRef.get();
        if ((context == null) || (dialog == null)) {
            return;
        }
        if (dialog.getWindow() != null) {
            // Requested right after create and before any show, since window features cannot be
            // requested once the content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (binding != null) {
            // A null or empty message falls back to the error_unknown string, so new
            // ErrorDialog(ctx, "") shows that default text.
            if (!TextUtils.isEmpty(message)) {
                binding.messageText.setText(message);
            } else {
                binding.messageText.setText(context.getString(R.string.error_unknown));
            }
        }

        // Dismissing clears the references so the dialog and its views can be collected.
        dialog.setOnDismissListener(di -> clear());
    }

    public final void bindButton() {
        Context context = contextRef.get();
        if ((context == null) || (binding == null)) {
            return;
        }

        binding.buttonOk.setText(context.getString(R.string.action_ok));
        binding.buttonOk.setOnClickListener(this::onOkClicked);
    }

    /**
     * Detaches the click and dismiss listeners before nulling the fields, so the views no longer
     * reach this object; a later onOkClicked sees a null dialog and does nothing.
     */
    public final void clear() {
        if (binding != null) {
            binding.buttonOk.setOnClickListener(null);
            binding = null;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog = null;
        }
    }

    /**
     * Bound as a method reference in bindButton; exceptions from dismiss are swallowed, and the
     * dismissal in turn runs clear through the dismiss listener.
     */
    public final void onOkClicked(@NonNull View view) {
        if ((dialog != null) && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }
}
