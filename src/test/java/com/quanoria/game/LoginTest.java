/*
 * Robolectric tests of GoogleLogin and FacebookLogin as the game script sees them. Each test
 * starts AppActivity and begins a sign-in. It then either completes the sign-in with GameStart's
 * helpers or feeds a result back to the screen that awaitScreen returns. Finally it reads the
 * resulting loginCallback calls through received.
 */
package com.quanoria.game;

import static com.quanoria.game.GooglePayTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.quanoria.game.sdk.login.FacebookLogin;
import com.quanoria.game.sdk.login.GoogleLogin;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppActivity activity;

    @Before
    public void startGame() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Each test gets a freshly started activity after the static script list is cleared.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void googleSignInReachesTheScript() throws Exception {
        GoogleLogin.signIn();
        // A success reports status as the string "1", while the failure tests below see the number
        // 0.
        GameStart.pickGoogleAccount(activity, "1077", "Ann", "ann@example.com");

        assertEquals(List.of("{\"status\":\"1\",\"userId\":\"1077\",\"nickname\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"serverAuthCode\":\"auth-code-1077\"}"), received("xx.sdkCommon.loginCallback"));
    }

    @Test
    public void googleSignInFailureReachesTheScript() throws Exception {
        GoogleLogin.signIn();
        // The canceled result carries a SIGN_IN_CANCELLED status, which reaches the script as code
        // 12501 together with the status message.
        shadowOf(activity).receiveResult(GameStart.awaitScreen(activity), Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled")));

        assertEquals(List.of("{\"status\":0,\"code\":12501,\"msg\":\"Sign in cancelled\"}"),
                received("xx.sdkCommon.loginCallback"));
    }

    @Test
    public void signedInUserIsSignedOutBeforeThePickerOpensAgain() throws Exception {
        GoogleLogin.signIn();
        GameStart.pickGoogleAccount(activity, "1077", "Ann", "ann@example.com");
        // A second signIn while Ann is signed in signs her out before the account picker opens, so
        // no account is left until Bob is picked.
        GoogleLogin.signIn();

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        GameStart.pickGoogleAccount(activity, "2088", "Bob", "bob@example.com");
        assertEquals("2088", GoogleSignIn.getLastSignedInAccount(activity).getId());
    }

    @Test
    public void signOutAndDisconnectEndTheSignIn() throws Exception {
        // signOut and disconnect are each checked from a fresh sign-in, and each must leave no
        // signed-in account.
        for (Runnable end : List.<Runnable>of(GoogleLogin::signOut, GoogleLogin::disconnect)) {
            GoogleLogin.signIn();
            GameStart.pickGoogleAccount(activity, "1077", "Ann", "ann@example.com");
            end.run();
            assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        }
    }

    @Test
    public void facebookLoginReachesTheScriptAndIsClearedByTheNextOne() throws Exception {
        FacebookLogin.logIn();
        GameStart.logInOnFacebook(activity, "10001");

        assertEquals(List.of("{\"status\":\"1\",\"userId\":\"10001\",\"token\":\"token-10001\","
                + "\"applicationId\":\"YOUR_FACEBOOK_APP_ID\"}"), received("xx.sdkCommon.loginCallback"));
        // Starting another Facebook login clears the current access token first.
        FacebookLogin.logIn();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookCancelAndErrorReachTheScript() throws Exception {
        FacebookLogin.logIn();
        // A canceled result with no data reaches the script as "login canceled".
        shadowOf(activity).receiveResult(GameStart.awaitScreen(activity), Activity.RESULT_CANCELED, null);
        FacebookLogin.logIn();
        Intent screen = GameStart.awaitScreen(activity);
        // The request is read back from the login screen's extras, so the error result below is
        // built for that same request.
        LoginClient.Request request = screen.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createErrorResult(request, "Account locked", null)));

        assertEquals(List.of("{\"status\":0,\"msg\":\"login canceled\"}", "{\"status\":0,\"msg\":\"Account locked\"}"),
                received("xx.sdkCommon.loginCallback"));
    }
}
