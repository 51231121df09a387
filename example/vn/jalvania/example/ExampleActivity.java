/*
 * Starts the SDK with a client id and secret, registers one callback that prints each auth event
 * to standard output, then opens the sign-in dialog, all inside onCreate. The callback is set
 * before showAuth, so events raised once the dialog is up reach it. ExampleRunner drives this
 * screen and looks for the dialog under the AUTH_DIALOG tag.
 */
package vn.jalvania.example;

import android.app.Activity;
import android.os.Bundle;

import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * A host app's screen: it starts the SDK, listens to its events and shows the sign-in dialog.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize takes this Activity as its context, and the controller it returns is the one
        // the callback and showAuth below are called on.
        JalvaNiaIdController sdk = JalvaNiaIdController.initialize(this, "example-client-id", "example-client-secret");
        sdk.setOnAuthCallback(new OnAuthCallback() {
            @Override
            public void onLoginSuccess(String username, String password, String accessToken, String refreshToken,
                                       LoginType type, long expiresIn) {
                // expiresIn is printed with an s suffix. The password and tokens the callback
                // receives are not printed.
                System.out.println("SDK: signed in (" + type + ") as " + username + ", expires in " + expiresIn + " s");
            }

            @Override
            public void onRegisterSuccess(String objectID, String email, String userID, long expiresIn) {
                System.out.println("SDK: registered " + userID);
            }

            @Override
            public void onAuthCancelled() {
                System.out.println("SDK: cancelled");
            }

            @Override
            public void onAuthScreenOpened() {
                System.out.println("SDK: auth screen opened");
            }

            @Override
            public void onError(JalvaNiaIdException ex) {
                System.out.println("SDK: error " + ex.getCode() + ": " + ex.getMessage());
            }
        });
        // Passing the Activity gives the dialog a host, and the runner finds it in this Activity's
        // fragment manager.
        sdk.showAuth(this);
    }
}
