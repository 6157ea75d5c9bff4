/*
 * A base fragment that follows network changes through NetStateReceiver and foreground changes
 * through AppLifecycleListener, and reports connectivity changes to GammaCore. It also offers
 * permission requests with a single pending listener, a loading dialog, a dialog that sends the
 * user to permission settings, and finishSelf. Registration happens in onActivityCreated. Receiver
 * teardown happens once, either in releaseResources (guarded by isReleased) or in onDestroy. The
 * connection state is static, so every instance shares it.
 */
package com.prilano.imlibrary.chat.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.config.ImClient;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.AppLifecycleListener;
import com.prilano.imlibrary.chat.utils.LogUtils;
import com.prilano.imlibrary.chat.utils.net.NetChangeObserver;
import com.prilano.imlibrary.chat.utils.net.NetStateReceiver;
import com.prilano.imlibrary.chat.utils.net.NetWorkUtils;
import com.prilano.imlibrary.chat.utils.permission.PermissionListener;
import com.prilano.imlibrary.chat.utils.permission.PermissionUtils;
import com.mivolia.gammashell.core.GammaCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import dialog.LoadingDialog;
import dialog.PermissionDialog;

public abstract class NetFragment extends SwipeBackFragment implements NetChangeObserver, Observer {

    protected boolean swipeEnabled = true;
    public FragmentActivity hostActivity;
    /**
     * Set by releaseResources so its teardown runs only once, and so onDestroy does not unregister
     * the receiver a second time.
     */
    protected boolean isReleased = false;
    public PermissionDialog permissionDialog;
    private LoadingDialog progressDialog;
    /**
     * Last value pushed by AppLifecycleListener through update.
     */
    public boolean netConnected = true;
    /**
     * Being static, this state is shared, so when several fragments observe, the first to handle
     * an event updates it and the others mostly find nothing to report.
     */
    private static int networkState = 0; // 0 初始 1 网络已连接 2 未连接
    private static int lastNetType = 0; // 1 wifi 2流量
    /**
     * Only the latest request's listener is kept; onRequestPermissionsResult calls it.
     */
    private PermissionListener permissionListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The NetStateReceiver observer and receiver are removed in releaseResources, or in
        // onDestroy for a page that goes without it.
        NetStateReceiver.registerObserver(this);
        NetStateReceiver.registerNetworkStateReceiver(getActivity());
        AppLifecycleListener.getInstance().addObserver(this);
        // Stays in ImClient's netFragments until onDestroy.
        ImClient.getInstance().netFragments.add(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws.
        hostActivity = (FragmentActivity) context;
    }

    /**
     * Always leaves ImClient's list and the lifecycle observers. The receiver is only unregistered
     * here if releaseResources has not already done it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ImClient.getInstance().netFragments.remove(this);
        AppLifecycleListener.getInstance().deleteObserver(this);
        if (!isReleased) {
            NetStateReceiver.unRegisterNetworkStateReceiver(getActivity());
            NetStateReceiver.removeRegisterObserver(this);
        }
    }

    @Override
    public void onNetConnected(NetWorkUtils.NetType type) {
        // Sequence example: state 0 then wifi gives state 1, type 1, and no report. A disconnect
        // reports false and sets state 2. Mobile then reports true, state 1, type 2. Wifi next
        // reports true and sets type 1. A later mobile event sets type 2 without reporting, so the
        // wifi after it is reported again.
        int newNetType = toNetCode(type);
        switch (networkState) {
            // The first event after start is only recorded, never reported.
            case 0:
                break;
            case 2:
                notifyNetChanged(true);
                break;
            default:
                // Already connected: only a switch from mobile to wifi is reported
                if (newNetType == 1 && lastNetType == 2) {
                    notifyNetChanged(true);
                }
                break;
        }
        networkState = 1;
        lastNetType = newNetType;
    }

    public void notifyNetChanged(boolean netConnected) {
        LogUtils.i("cc-chat","notifyNetChanged " + netConnected);
        GammaCore.getInstance().appNetworkChanged(netConnected);
    }

    /**
     * Maps WIFI to 1, MOBILE to 2 and any other type to 0. With 0 the state still becomes
     * connected, and a later wifi event is not reported because the last type is not 2.
     */
    private int toNetCode(NetWorkUtils.NetType type) {
        int newNetType = 0;
        switch (type) {
            case WIFI:
                newNetType = 1;
                break;
            case MOBILE:
                newNetType = 2;
                break;
            default:
                break;
        }
        return newNetType;
    }


    /**
     * A loss is reported only from the connected state. From state 0 it is just recorded, and
     * while already disconnected the method returns without changing anything.
     */
    @Override
    public void onNetDisConnect() {
        switch (networkState) {
            case 0:
                break;
            case 1:
                notifyNetChanged(false);
                break;
            default:
                return;
        }
        networkState = 2;
        lastNetType = 0;
    }


    public void onNetAvailable() {
    }

    public void onNetUnavailable() {
    }


    /**
     * Asks only for permissions not yet granted, using request code 1. If all are already granted,
     * onGranted runs at once and no system dialog appears; with two permissions where one is
     * granted, only the other is requested.
     */
    public void requestPermissionsChecked(String[] permissions, PermissionListener listener) {
        this.permissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perm);
            }
        }
        if (!permissionList.isEmpty()) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            listener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty result array, which the platform sends when a
        // request is interrupted, calls neither listener method.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    List<String> granted = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                        } else {
                            granted.add(permissions[i]);
                        }
                    }
                    // onGranted needs every permission granted; a single denial sends the denied
                    // list instead.
                    if (deniedPermissions.isEmpty()) {
                        permissionListener.onGranted();
                    } else {
                        permissionListener.onDenied(deniedPermissions);
                    }
                }
                break;
            default:
        }
    }

    /**
     * The same dialog is reused until dismissProgress clears it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.show();
    }

    /**
     * The field is cleared before dismissing, so the next showProgress builds a fresh dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            LoadingDialog tempDialog = progressDialog;
            progressDialog = null;
            tempDialog.dismiss();
        }
    }

    public abstract void refreshContent();

    /**
     * Replaces any open dialog. Confirm opens the app's permission settings through
     * PermissionUtils with no follow-up. A null or empty message uses the default camera text,
     * which is set after show.
     */
    public void showPermissionDialog(String message) {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        permissionDialog = new PermissionDialog(getActivity(), new PermissionDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                PermissionUtils.goManage(getActivity(), new PermissionUtils.OpenSettingListener() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });
        permissionDialog.show();
        if (TextUtils.isEmpty(message)) {
            permissionDialog.setContentRes(R.string.chat_CameraAuthorize, R.string.friend_Cancel, R.string.chat_GoAuthorization);
        } else {
            permissionDialog.setContentText(message, R.string.friend_Cancel, R.string.chat_GoAuthorization);
        }
    }


    /**
     * Runs only once: it refreshes content, stops network listening, closes the loading dialog,
     * calls onMoveToForeground and closes the page. The lifecycle observer and the netFragments
     * entry stay until onDestroy.
     */
    public void releaseResources() {
        if (isReleased) {
            return;
        }
        isReleased = true;
        refreshContent();
        NetStateReceiver.unRegisterNetworkStateReceiver(getActivity());
        dismissProgress();
        NetStateReceiver.removeRegisterObserver(this);
        AppLifecycleListener.getInstance().onMoveToForeground();
        finishSelf();
    }

    /**
     * With no back stack entries the whole activity finishes. Otherwise only the top entry is
     * popped.
     */
    public void finishSelf() {
        LogUtils.d("cc-chat", "netFragment 中fragment销毁");
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * arg must be a Boolean; a null fails when it is unboxed.
     */
    @Override
    public void update(Observable o, Object arg) {
        netConnected = (Boolean) arg;
        if (netConnected) {
            onNetAvailable();
        } else {
            onNetUnavailable();
        }
    }

    /**
     * Swiping back hands control to the subclass's refreshContent.
     */
    @Override
    public void onSwipeBack() {
        refreshContent();

    }
}
