/*
 * Runs Google Sign-In for the game and reports the outcome as JSON through
 * SDKTools.evalFuncWithObject. init builds a GoogleSignInClient that requests the id, email,
 * profile and a server auth code. signIn launches the sign-in activity with request code
 * RC_SIGN_IN, first signing out any account that is already signed in. The hosting activity must
 * pass its results to onActivityResult, which handles only RC_SIGN_IN and turns the completed task
 * into a success or error callback. Every method relies on the static activity and client set by
 * init, so init must come first.
 */
package com.quanoria.game.sdk.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.bridge.SDKTools;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {
    private static final String TAG = "GoogleLogin";
    @SuppressLint("StaticFieldLeak")
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Ties startSignInActivity to onActivityResult; results with any other code are ignored here,
     * so it must not clash with request codes used elsewhere by the activity.
     */
    private static final int RC_SIGN_IN = 9001;  //SignIn请求码
    @SuppressLint("StaticFieldLeak")
    private static AppActivity sActivity;

    public static void init(Context context) {
        // The cast throws ClassCastException unless the context is an AppActivity.
        sActivity = (AppActivity) context;

        // Configure sign-in options with the server client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestEmail()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestProfile().build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(sActivity, gso);

    }

    public static void signIn() {

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(sActivity);
        // With no cached account the chooser starts directly. Otherwise the account is signed out
        // first and the sign-in activity starts only after signOut completes, so the user picks an
        // account again instead of silently reusing the last one.
        if (account == null) {
            startSignInActivity();
        } else {
            mGoogleSignInClient.signOut().addOnCompleteListener(sActivity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Runs whether signOut succeeded or failed, since the task result is
                            // not checked.
                            startSignInActivity();
                        }
                    });
        }
    }

    public static void startSignInActivity() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in the activity's onActivityResult, which must call
        // GoogleLogin.onActivityResult for handleSignInResult to run.
        sActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    public static void signOut() {
        // The listener is empty, so nothing is reported to the game when sign-out finishes.
        mGoogleSignInClient.signOut().addOnCompleteListener(sActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    public static void disconnect() {
        // Unlike signOut, revokeAccess also drops the permissions granted to the app; completion
        // is not reported to the game either.
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(sActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task is already complete here, so handleSignInResult can read it synchronously.
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onSignInSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() +",msg=" + e.getStatus().getStatusMessage());
            // The status code is forwarded as code next to status 0, so the game receives the
            // exact failure reason, not just a failure flag.
            onSignInError(e.getStatusCode(), e.getStatus().getStatusMessage());
        }
    }

    private static void onSignInError(int code, String msg) {
        JSONObject args = new JSONObject();
        try {
            // Error payloads use the number 0 for status, while onSignInSuccess puts the string
            // "1".
            args.put("status", 0);
            args.put("code", code);
            args.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.loginCallback", args);
    }



    public static void onSignInSuccess(GoogleSignInAccount signInAccount) {

        JSONObject args = new JSONObject();
        try {
            args.put("status", "1");
            // getDisplayName and getEmail can return null; JSONObject.put with a null value
            // removes the key, so such fields are absent from the payload.
            args.put("userId",signInAccount.getId());
            args.put("nickname", signInAccount.getDisplayName());
            args.put("email", signInAccount.getEmail());
            // Filled because init requested a server auth code; it is a one-time code meant for a
            // backend to exchange.
            args.put("serverAuthCode", signInAccount.getServerAuthCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.loginCallback", args);
    }
}
