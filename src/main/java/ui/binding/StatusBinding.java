package ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Same shape as InfoBinding: a LinearLayout root with an OK button and a message view, all
 * assigned once in the constructor.
 */
public final class StatusBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView buttonOk;

    @NonNull
    public final TextView messageText;

    public StatusBinding(@NonNull LinearLayout root, @NonNull TextView buttonOk,
                          @NonNull TextView messageText) {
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
