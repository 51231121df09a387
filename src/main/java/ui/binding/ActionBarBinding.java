package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Header views: a RelativeLayout, a confirm Button and a close ImageButton, held under a
 * ConstraintLayout root.
 */
public final class ActionBarBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final ImageButton closeButton;

    public ActionBarBinding(@NonNull ConstraintLayout root,
                             @NonNull RelativeLayout headerLayout,
                             @NonNull Button confirmButton,
                             @NonNull ImageButton closeButton) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.confirmButton = confirmButton;
        this.closeButton = closeButton;
    }

    /**
     * Returns the ConstraintLayout root, not headerLayout.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
