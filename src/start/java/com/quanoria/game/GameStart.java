/*
 * Runs the whole app under Robolectric as a single JUnit test. It creates AppActivity, then calls
 * the bridge, purchase and login classes as the game's script would, and answers each login screen
 * by handing a result Intent back to the activity. It then drives the chat through GMSdkApi and
 * prints the page's messages and every string sent to the script. Most calls only queue work, so
 * settle and awaitScreen must run between steps so that the main looper and the GL thread have
 * drained before the next result is read.
 */
package com.quanoria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.fragment.ChatFragment;
import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKTools;
import com.quanoria.game.sdk.login.FacebookLogin;
import com.quanoria.game.sdk.login.GoogleLogin;
import com.quanoria.game.sdk.pay.GooglePay;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import windim.Windim;

/**
 * The program's start (README): Robolectric plays the Android host. It launches AppActivity, plays the part of
 * the game's script through the bridge's static methods, and prints what the script side receives. It opens the
 * chat as the game's native side does, and prints what the chat page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through create, start, resume and visible before the
        // first bridge call.
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        System.out.println("[start] " + activity.getClass().getSimpleName() + " is up");
        System.out.println("[start] getDeviceInfo: " + SDKDevice.getDeviceInfo());

        // Strings passed to the script side are collected in
        // Cocos2dxJavascriptJavaBridge.evaluated, which the end of this method prints.
        SDKTools.evalString("cc.log('script started')");
        SDKTools.evalFuncWithObject("xx.sdkCommon.onStart", new JSONObject().put("message", "it's up"));

        // In-app purchases: the billing stand-in answers unpaid and has no product on sale.
        GooglePay.payWithSku("gem_pack", activity.getPackageName(), "prepay-1");
        GooglePay.querySkuDetails(List.of("gem_pack"));

        // Google sign-in: Play services' account picker answers; signing in again signs the user out first.
        GoogleLogin.signIn();
        // Each signIn opens one screen, and pickGoogleAccount must answer it before the next
        // signIn so that each awaitScreen pairs with its own request.
        pickGoogleAccount(activity, "1077", "Ann", "ann@example.com");
        GoogleLogin.signIn();
        pickGoogleAccount(activity, "2088", "Bob", "bob@example.com");
        GoogleLogin.signOut();
        GoogleLogin.disconnect();

        // Facebook login: Facebook's login screen answers.
        FacebookLogin.logIn();
        logInOnFacebook(activity, "10001");

        // The chat, as the game's native side calls it: start it, log in, open a chat with Bob over the game.
        GMSdkApi.imInit(activity, "app-secret", "chat.example:443", true, "cdn.example", 0, false,
                (ok, msg) -> System.out.println("[start] chat imInit: " + ok));
        GMSdkApi.login("alice", "Alice", "token", "push-token", (ok, msg) -> System.out.println("[start] chat login: " + ok));
        GMSdkApi.createSession(activity, "Bob", "bob", false, (ok, msg) -> System.out.println("[start] chat createSession: " + ok));
        // The three chat calls only queue their work; settle runs it so the chat page exists
        // before the incoming message is posted.
        settle();
        // Bob (played by the chat core's stand-in) writes, and Alice answers on the page.
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("Hi Alice, ready?"));
        settle();
        // This relies on createSession having made the ChatFragment the primary navigation
        // fragment; if no fragment is there, the next line throws a NullPointerException.
        ChatFragment page = (ChatFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        page.keyboard.getEtChat().setText("Ready!");
        // The click goes through the page's own send path, just as a user's tap would.
        page.keyboard.getBtnSend().performClick();
        settle();
        System.out.println("[start] the chat page shows \"" + page.title + "\":");
        // Each row prints the sender id, the text decoded as UTF-8, and the message status.
        for (LocalAppMessageBean row : page.messages) {
            Windim.Message message = row.appMessage.getServerMessage();
            System.out.println("  " + message.getSenderId() + ": " + message.getContent().toStringUtf8() + " (" + row.appMessage.getStatus() + ")");
        }

        System.out.println("[start] the script side received:");
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            System.out.println("  " + script);
        }
    }

    /** Runs what is queued on the main thread, then on the GL thread, twice. */
    static void settle() throws InterruptedException {
        // Two passes are made because work on the GL thread can post back to the main thread and
        // main-thread work can queue more GL events; a single pass could leave those still
        // waiting.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper();
            CountDownLatch done = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
            // The await result is ignored, so a GL thread that does not answer within 5 seconds
            // only delays the run and does not fail it.
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Plays Play services' account picker, which AppActivity opened: the user picks this account, and the picker
     * keeps it as the signed-in one, as Play services' sign-in screen does.
     */
    static void pickGoogleAccount(AppActivity activity, String id, String name, String email) throws Exception {
        Intent picker = awaitScreen(activity);
        // The account's expiry is one hour from now (current seconds plus 3600), so it is not
        // already expired when the app reads it.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", id).put("displayName", name)
                .put("email", email).put("serverAuthCode", "auth-code-" + id).put("obfuscatedIdentifier", id)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray()).toString());
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // receiveResult delivers the Intent to the activity's onActivityResult for the picker's
        // request, with the account under the googleSignInAccount extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /**
     * The next screen that AppActivity opened for a result. Where it opens once a library's background thread has
     * answered (Play services signs the user out first), this waits for it, running the main thread's work.
     */
    static Intent awaitScreen(AppActivity activity) throws InterruptedException {
        // The loop tries up to 250 times with a 20 ms sleep each time, about five seconds; if no
        // screen has opened by then, the next line fails with a NullPointerException.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // getNextStartedActivityForResult removes the entry, unlike peek, so the same screen is
        // never returned twice.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Plays Facebook's login screen, which AppActivity opened: the user logs in as this user. */
    static void logInOnFacebook(AppActivity activity, String userId) throws InterruptedException {
        Intent screen = awaitScreen(activity);
        // The request that AppActivity sent is read back from the Intent, so the token carries
        // that request's application id and permissions.
        LoginClient.Request request = screen.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("token-" + userId, request.getApplicationId(), userId,
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult ties the token to the original request, so the login flow matches the
        // result to the call it made.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
    }
}
