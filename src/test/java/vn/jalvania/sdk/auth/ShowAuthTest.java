/*
 * Checks under Robolectric that opening the auth dialog shows it with the main screen and a
 * visible guest button and records an "opened" event first. It also checks that this screen's
 * resources stay in English when the device qualifier is Vietnamese.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.registration.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class ShowAuthTest extends AuthTestSupport {

    @Test
    public void showAuthOpensTheFirstScreenAndTellsTheApp() {
        openAuth();

        assertTrue(dialog().getDialog().isShowing());
        assertTrue(page() instanceof MainFragment);
        assertTrue(page().getView().findViewById(R.id.button_play_guest).isShown());
        assertEquals("opened", events.get(0));
    }

    @Test
    @Config(qualifiers = "vi")
    public void theFirstScreenIsInTheSdkLanguageNotTheDevices() {
        openAuth();

        // The first locale of the page's own context is what is read, so the "vi" device qualifier
        // must not reach it.
        assertEquals("en", page().getView().getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
