/*
 * Wraps Facebook login for the game: init registers one callback on LoginManager, and logIn starts
 * a read-permission login. The activity must forward its results through onActivityResult so the
 * CallbackManager can deliver them to that callback. Success and failure are both reported as a
 * JSON object passed to SDKTools.evalFuncWithObject under the same name, with status telling them
 * apart.
 */
package com.quanoria.game.sdk.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.bridge.SDKTools;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    /**
     * Set by init and used by logIn; init must run first or logIn has no activity to start the
     * login from.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppActivity sActivity;
    private static CallbackManager callbackManager;
    private static final String TAG = "FacebookLogin";

    public static void init(Context context) {
        // The context must be an AppActivity; any other Context makes this cast throw
        // ClassCastException.
        sActivity= (AppActivity) context;
        FacebookSdk.sdkInitialize(sActivity);

        // Register the login callback
        callbackManager = CallbackManager.Factory.create();
        // The callback is tied to callbackManager, which is why onActivityResult must forward to
        // this same instance.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消");
                // A cancel is reported through the same error path as a failure, with a fixed
                // message.
                onLogInError("login canceled");
            }
            @Override
            public void onError(@NonNull FacebookException error) {
                //登录错误
                Log.e(TAG, "登录错误");
                onLogInError(error.getLocalizedMessage());
            }
            @Override
            public void onSuccess(LoginResult loginResult) {
                //登录成功
                Log.d(TAG, "登录成功");
                onLogInSuccess(loginResult);
            }
        });
    }

    public static void logIn() {
        // Logging out first drops any current access token, so every call asks Facebook for a
        // fresh login instead of reusing a session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(sActivity, Arrays.asList("public_profile", "email"));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws NullPointerException if init has not run, since callbackManager is only created
        // there.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private static void onLogInError(String msg){
        JSONObject args = new JSONObject();
        try {
            args.put("status", 0);
            args.put("msg", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.loginCallback", args);
    }

    public static void onLogInSuccess(LoginResult loginResult) {

        JSONObject args = new JSONObject();
        try {
            args.put("status", "1");    //status 1表示成功  0表示失败
            // All three values come from the result's access token.
            args.put("userId",loginResult.getAccessToken().getUserId());
            args.put("token",loginResult.getAccessToken().getToken());
            args.put("applicationId",loginResult.getAccessToken().getApplicationId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.loginCallback", args);

    }


}
