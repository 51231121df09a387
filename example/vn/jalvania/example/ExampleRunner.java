/*
 * Boots ExampleActivity under Robolectric on a portrait 411x891 dp xxhdpi screen with native
 * graphics, then saves a snapshot of its auth dialog as a PNG. The test gives the device a
 * validated network, builds and sets up the activity, and drains the main looper so queued work
 * such as the dialog's fragment transaction runs. It then finds the dialog by tag and draws its
 * window's decor view into a bitmap.
 */
package vn.jalvania.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Runs ExampleActivity on a Robolectric device (a phone with a validated network; the SDK's native
 * library is the stand-in that Maven builds) and saves the auth dialog as target/auth-dialog.png.
 * Run it with: mvn test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ExampleRunner {

    /** The device's part: a network with validated internet access. */
    public static void giveValidatedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts from capabilities with none set. Both capabilities below are added, so the
        // network reports internet access that is also validated.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Attached to the active network, so code that asks the ConnectivityManager about that
        // network sees these capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void showTheAuthDialog() throws Exception {
        // Must run before the activity is built, because onCreate starts the SDK and opens the
        // dialog at once.
        giveValidatedNetwork();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Fragment commits are queued on the main looper. Without idling, findFragmentByTag can
        // return null and the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment auth = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AUTH_DIALOG");
        assertNotNull("the auth dialog is not showing", auth);
        Dialog dialog = auth.getDialog();
        View decor = dialog.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // A relative path, resolved against the working directory. If target does not exist,
        // FileOutputStream throws.
        File out = new File("target/auth-dialog.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }
}
