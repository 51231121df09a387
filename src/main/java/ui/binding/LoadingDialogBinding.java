/*
 * Holds the loading dialog's CardView root and its message text. inflate builds it from
 * R.layout.dialog_loading, requiring the progress bar and then the message view, and fails with
 * the resource name of the first one it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import vn.jalvania.sdk.auth.R;

/**
 * Widget hiển thị tổng quát cho loading dialog
 */
public final class LoadingDialogBinding implements ViewBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final TextView messageText;

    public LoadingDialogBinding(@NonNull CardView root, @NonNull TextView messageText) {
        this.root = root;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the caller decides where the view is attached.
        View rootView = inflater.inflate(R.layout.dialog_loading, null, false);
        // id always holds the ID last looked up, which is what the exception names if a lookup
        // fails.
        int id = R.id.progressBar;

        // The progress bar is required to be present but is not stored in the binding.
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
            id = R.id.tvMessage;

            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText != null) {
                // The cast requires the layout's root to be a CardView.
                return new LoadingDialogBinding((CardView) rootView, messageText);
            }
        }

        // For example, if the progress bar is found but tvMessage is not, id is R.id.tvMessage and
        // the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
