package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Main screen views: the sign-in with account button (a RelativeLayout), the guest play Button
 * and the close ImageButton, held under a ConstraintLayout root.
 */
public final class FragmentMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RelativeLayout signInButton;

    @NonNull
    public final Button playGuestButton;

    @NonNull
    public final ImageButton closeButton;

    public FragmentMainBinding(@NonNull ConstraintLayout root,
                             @NonNull RelativeLayout signInButton,
                             @NonNull Button playGuestButton,
                             @NonNull ImageButton closeButton) {
        this.root = root;
        this.signInButton = signInButton;
        this.playGuestButton = playGuestButton;
        this.closeButton = closeButton;
    }

    /**
     * Returns the ConstraintLayout root, not signInButton.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
