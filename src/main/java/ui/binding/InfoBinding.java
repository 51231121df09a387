package ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds a LinearLayout root with an OK button and a message view. The caller passes views it has
 * already found, and nothing is inflated here.
 */
public final class InfoBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView buttonOk;

    @NonNull
    public final TextView messageText;

    public InfoBinding(@NonNull LinearLayout root, @NonNull TextView buttonOk, @NonNull TextView messageText) {
        this.root = root;
        this.buttonOk = buttonOk;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
