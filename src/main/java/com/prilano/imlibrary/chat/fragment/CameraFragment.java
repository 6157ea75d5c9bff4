/*
 * Runs a capture screen that turns a photo or recorded video into saved file paths, hands them to
 * a caller-supplied callback, and then closes itself. newInstance stores the callback.
 * onActivityCreated checks runtime permissions and requests any that are missing. onCreateView
 * inflates the layout and wires the JCameraView listeners. The camera starts only when
 * permissionGranted is true, either in onResume or after onRequestPermissionsResult reports all
 * three grants; any denial closes the screen. Permission failures reported by the camera view open
 * a PermissionDialog that can send the user to the app's settings.
 */
package com.prilano.imlibrary.chat.fragment;

import listener.BackClickListener;
import listener.CameraErrorListener;
import listener.CaptureResultListener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.config.ImClient;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.cameralibrary.CameraSettings;
import com.prilano.imlibrary.cameralibrary.JCameraView;
import com.prilano.imlibrary.chat.bean.VideoInfoBean;
import com.prilano.imlibrary.chat.utils.BitmapUtils;
import com.prilano.imlibrary.chat.utils.permission.PermissionUtils;

import util.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import dialog.PermissionDialog;

public class CameraFragment extends NetFragment {

    /**
     * Passed to requestPermissions. onRequestPermissionsResult matches it with the literal 100, so
     * the two values must stay equal.
     */
    private final int requestCode = 100;
    private JCameraView cameraView;
    private boolean permissionGranted = false;
    /**
     * Set by onCameraReopenNeeded and read only after a full permission grant, where it triggers
     * reOpenCamera once onResume has run.
     */
    private boolean needReopenCamera = false;
    /**
     * Static, so every instance shares the callback set by the most recent newInstance call.
     */
    private static CaptureCallback callback;
    public boolean cameraEnabled = true;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called before super so that permissionGranted is already set when onResume reads it.
        checkPermissions();
        super.onActivityCreated(savedInstanceState);
    }

    private void initCameraView(View rootView) {
        this.cameraView = rootView.findViewById(R.id.jcameraView);
        // Recorded videos are saved in a Camera subfolder under the client's image directory.
        this.cameraView.setSaveVideoPath(ImClient.getInstance().imageDir + File.separator + "Camera");
        this.cameraView.setJCameraLisenter(new CaptureResultListener() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                String filePath = ImageFileUtils.saveBitmap(getActivity(), bitmap, true, 90);
                // The single photo path is wrapped in a list because onPictures takes a list.
                ArrayList<String> result = new ArrayList<>();
                result.add(filePath);
                callback.onPictures(result);
                finishCapture();
            }

            @Override
            public void onVideoRecorded(String url, Bitmap bitmap, int duration, float rotation) {
                // The cover image is built from the recorded file at url with getVideoThumb and
                // then saved. Its path, with duration and rotation, goes to onVideo before the
                // fragment closes.
                String thumbFilePath = ImageFileUtils.saveBitmap(getActivity(), BitmapUtils.getVideoThumb(url), false, 70);
                VideoInfoBean videoInfoBean = new VideoInfoBean(duration, rotation);
                videoInfoBean.setVideoUrl(url);
                videoInfoBean.setVideoCoverUrl(thumbFilePath);
                callback.onVideo(videoInfoBean);
                finishCapture();
            }
        }); //左边按钮监听
        this.cameraView.setLeftClickListener(new BackClickListener() {
            @Override
            public void onBackClick() {
                finishCapture();
            }
        });
        this.cameraView.setOnCameraPermissionCallBack(new JCameraView.CameraPermissionListener() {
            @Override
            public void onPermission(boolean isPermission) {
                if (!isPermission) {
                    // Dialog work is posted with runOnUiThread because dialogs must be shown on
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAuthorizeDialog(CameraFragment.this.getResources().getString(R.string.chat_CameraAuthorize), false);
                        }
                    });
                }
            }
        });

        this.cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onMicAuthorizeFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes isMic true, so cancelling this dialog leaves the capture screen
                        // open. The camera variants pass false, so cancelling them closes the
                        // screen.
                        CameraFragment.this.showAuthorizeDialog(CameraFragment.this.getResources().getString(R.string.chat_MicAuthorize), true);
                    }
                });
            }

            @Override
            public void onCancel() {
                finishCapture();
            }

            @Override
            public void onCameraAuthorizeFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraFragment.this.showAuthorizeDialog(CameraFragment.this.getResources().getString(R.string.chat_CameraAuthorize), false);
                    }
                });
            }

            @Override
            public void onCameraReopenNeeded() {
                needReopenCamera = true;
            }
        });
    }

    public void showAuthorizeDialog(String tips, final boolean isMic) {
        // Any earlier dialog is dismissed before the field is replaced, so only one is on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new PermissionDialog(getActivity(), new PermissionDialog.DialogActionListener() {

            @Override
            public void onConfirm() {
                // Confirm opens the app's permission settings through goManage. If that fails the
                // screen closes; on success nothing more happens here.
                PermissionUtils.goManage(getActivity(), new PermissionUtils.OpenSettingListener() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {
                        finishCapture();
                    }
                });
            }

            @Override
            public void onCancel() {
                if (!isMic) {
                    finishCapture();
                }
            }
        });
        dialog.show();
        // The text and button labels (cancel, go to authorization) are applied after show().
        dialog.setContentText(tips, R.string.friend_Cancel, R.string.chat_GoAuthorization);
    }

    public PermissionDialog dialog;

    private void finishCapture() {
        finishSelf();
    }

    private void checkPermissions() {
        // On API 33 and up only audio and camera are checked, but the request also asks for
        // READ_MEDIA_IMAGES. The order there is audio, images, camera; below API 33 it is storage,
        // audio, camera. The result handler reads three grant entries by position.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED))){
                permissionGranted = true;
            } else {
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA}, this.requestCode);
                permissionGranted = false;
            }
        }
        else if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED))){
            permissionGranted = true;
        } else {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this.requestCode);
            permissionGranted = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, and initCameraView then sets cameraView, which
        // onPause, onResume and the permission handler depend on.
        View view = View.inflate(getActivity(), R.layout.gamma_sdk_fragment_camera2_sdk, null);
        initCameraView(view);
        // The media player observer gets onStart here and onStop in onDestroy, bracketing the
        // fragment's life.
        if (ImClient.getInstance().mediaPlayerObserver != null) {
            ImClient.getInstance().mediaPlayerObserver.onStart();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            // Clears the camera view's isPlayingVideo flag once the fragment is destroyed.
            cameraView.isPlayingVideo = false;
        }
        if (ImClient.getInstance().mediaPlayerObserver != null) {
            ImClient.getInstance().mediaPlayerObserver.onStop();
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused first. If CameraSettings still reports recording, the capture
        // button stops it so recording does not continue in the background.
        cameraView.onPause();
        if (CameraSettings.getInstance(this.getActivity()).isRecording()) {
            if (cameraView != null) {
                cameraView.mCaptureLayout.captureButton.stopRecording();
            }
        }
    }


    /**
     * The callback goes into the static field, not into fragment arguments.
     */
    public static CameraFragment newInstance(CaptureCallback captureCallback) {
        CameraFragment cameraFragment = new CameraFragment();
        callback = captureCallback;
        return cameraFragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notified data is cast to Boolean. A null value throws NullPointerException when it
        // is unboxed.
        this.cameraEnabled = (Boolean)data;
    }

    public interface CaptureCallback {
        void onVideo(VideoInfoBean videoInfoBean);

        void onPictures(ArrayList<String> result);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Example: all three granted sets permissionGranted, resumes the camera and reopens it
            // if needReopenCamera was flagged. A denial at any position closes the screen. An
            // empty result array, as when the request is interrupted, changes nothing.
            case 100: {
                if (grantResults.length >= 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                permissionGranted = true;
                                cameraView.onResume();
                                if (needReopenCamera) {
                                    cameraView.reOpenCamera();
                                }
                            } else {
                                finishCapture();
                            }
                        } else {
                            finishCapture();
                        }
                    } else {
                        finishCapture();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before permissions are granted the camera is not resumed here; the permission result
        // handler resumes it instead.
        if (permissionGranted) {
            cameraView.onResume();
        }
    }
}
