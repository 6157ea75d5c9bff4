/*
 * Plays one video from the path in the fragment arguments, with a cover image and a play button
 * shown over it. onCreateView inflates rootView, and onActivityCreated reads the arguments,
 * rearranges the layout for a rotation of 90, and then calls initViews, which needs both the path
 * and the cover URL. Touches toggle the media controller with a delayed auto-hide. Dragging the
 * container pauses playback, and finishing the drag closes the fragment. ImClient's
 * mediaPlayerObserver, when set, is told onStart and onStop as playback starts, pauses, completes,
 * is closed, or the fragment pauses.
 */
package com.prilano.imlibrary.chat.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.base.RecordProgressListener;
import com.prilano.imlibrary.chat.utils.ImageLoadUtil;
import com.prilano.imlibrary.chat.utils.LogUtils;
import com.prilano.imlibrary.chat.view.IMVideoView;
import com.prilano.imlibrary.chat.view.MyMediaController;
import com.prilano.imlibrary.chat.view.PhotoViewContainer;

import app.config.ImClient;

public class VideoPlayFragment extends NetFragment {
    private View rootView ;

    private ConstraintLayout parentLayout;   //父布局
    private FrameLayout    coverLayout;      //封面
    private ImageView      coverImage;      //封面图像
    private ImageView      playButton;      //播放按钮
    private ImageView      closeButton;     //关闭按钮
    /**
     * Its tag doubles as a marker that the controller has already been attached.
     */
    IMVideoView videoView;
    String videoPath;
    String coverUrl;

    MyMediaController mediaController;

    MediaPlayer mediaPlayer;
    private PhotoViewContainer dragContainer; //滑动布局
    /**
     * Set by the view's pause callback and cleared on completion. onStart reads it to decide
     * whether to rewind.
     */
    private boolean   isPaused;               //视频暂停播放标识
    private FrameLayout rootLayout;       //根布局
    private View        playView;         //播放视图
    /**
     * Only the first playback error returns false from the error listener. Later errors return
     * true.
     */
    private boolean ignoreFirstError = true;
    /**
     * Counts how often the controller has been shown. The first show gets no auto-hide, and later
     * shows hide after 5 seconds.
     */
    private  int clickCount=0;

    /**
     * A value of -1 means no touch is in progress, and the coordinates are reset on ACTION_UP.
     */
    int lastTouchX = -1;
    int lastTouchY = -1;

    /**
     * With clickCount at 0, the first show schedules no hide and raises the count to 1. The second
     * show cancels any pending hide and schedules one 5000 ms later.
     */
    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.setCanHide( true ); // 标记可以隐藏
            mediaController.hide(); // 隐藏控制器
            closeButton.setVisibility( View.GONE ); // 隐藏关闭按钮
        } else {
            mediaController.setCanHide( false ); // 标记不可隐藏
            mediaController.show();  // 显示控制器
            closeButton.setVisibility( View.VISIBLE ); // 显示关闭按钮
            handler.removeCallbacks( hideControlsTask ); // 取消之前的隐藏任务

            if (clickCount!= 0)
            handler.postDelayed( hideControlsTask, 5000 ); // 5秒后隐藏
            clickCount++;
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * hideControlsTask is posted to it.
     */
    private Handler handler = new Handler();
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // The check skips the hide when the controller was already closed by hand before the
            // delay ran out.
            if (mediaController.isShowing()) {
                mediaController.setCanHide( true );
                mediaController.hide();
                closeButton.setVisibility( View.GONE );
            }
        }
    };

    /**
     * Must run after videoPath and coverUrl are set. The listeners wired here reach videoView and
     * mediaController, which are assigned further down, but only when they fire later.
     */
    public void initViews(View rootView) {


        parentLayout = rootView.findViewById( R.id.cl_parent );
        coverLayout = rootView.findViewById( R.id.fl_cover );
        coverImage = rootView.findViewById( R.id.iv_cover );
        playButton = rootView.findViewById( R.id.iv_play );
        closeButton = rootView.findViewById( R.id.iv_close );
        dragContainer = rootView.findViewById( R.id.dragHelper );
        rootLayout = rootView.findViewById( R.id.fl_root );
        playView = rootView.findViewById( R.id.view_play );

        // 关闭按钮,点击当前页消失
        rootView.findViewById( R.id.iv_close ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is hidden before stopVideo closes the fragment.
                if (mediaController != null && mediaController.isShowing()) {
                    toggleControls(); // 隐藏控制器
                }
                stopVideo();
            }
        } );
        playView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the play view restarts playback only while the cover is up, for example
                // after a completion.
                if (coverLayout.getVisibility() == View.VISIBLE) {
                    coverLayout.setVisibility( View.GONE );
                    videoView.seekTo(0);
                    videoView.start();
                    videoView.requestFocus();
                    if (mediaController.isShowing()) {
                        mediaController.setCanHide( true ); // 标记可以隐藏
                        mediaController.hide();
                    }
                }
            }
        } );
        //播放按钮点击事件
        playButton.setOnClickListener( new View.OnClickListener() {
            //按钮点击,封面消失,从头开始播放
            @Override
            public void onClick(View v) {
                coverLayout.setVisibility( View.GONE );
                // Seeking to 0 makes the play button always start from the beginning, even after
                // playback has ended at the last frame.
                videoView.seekTo(0);
                videoView.start();
                videoView.requestFocus();
                if (mediaController.isShowing()) {
                    mediaController.setCanHide( true ); // 标记可以隐藏
                    mediaController.hide();
                }

            }
        } );


        //传入视屏封面url
        ImageLoadUtil.loadVideoCover( getActivity(),coverUrl, coverImage );
        //父布局点击事件
        parentLayout.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当控制器初始化完成后再处理点击事件
                if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
                    toggleControls(); // 切换控制器显隐状态
                }
                // Returning false lets the touch continue to other handlers.
                return false;
            }
        } );
        //滑动操作
        dragContainer.setOnDragChangeListener( new RecordProgressListener() {
            @Override
            public void onUpdate(int state, float appBackgroudAlpha, float transY) {
                // Each drag update pauses playback, which also hides the close button and the play
                // view until a completion shows the play view again.
                pauseVideo();
            }
            @Override
            public void onFinish() {
                // When the drag finishes, playback stops, the controller is hidden and the
                // fragment closes.
                videoView.stopPlayback();
                mediaController.setVisibility(View.GONE);
                stopVideo();

            }
        } );


        videoView = rootView.findViewById( R.id.videoView );
        videoView.setVideoPath( videoPath );

        // The controller's own listener pauses playback, hides the controller and closes the
        // fragment.
        mediaController = new MyMediaController( getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
                mediaController.setVisibility(View.GONE);
                stopVideo();
            }
        } );
        mediaController.setOnDragListener( new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        } );

        //媒体准备就绪,开启播放
        videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the media is prepared, and the observer is told it
                // has started.
                mp.start();

                if (ImClient.getInstance().mediaPlayerObserver != null){
                    ImClient.getInstance().mediaPlayerObserver.onStart();
                }
            }
        } );
        videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {

            //videoView播放结束后, 进行的操作
            @Override
            public void onCompletion(MediaPlayer mp) {

                VideoPlayFragment.this.mediaPlayer = mp;
                coverLayout.setVisibility( View.VISIBLE );
                // A drag that paused the video hid the play view; the cover restarts through it.
                playView.setVisibility( View.VISIBLE );
                isPaused = false;
                if (mediaController.isShowing()) {
                    toggleControls(); // 隐藏控制器
                }
                // When completion is reported before the last frame, seeking to the duration makes
                // the position equal the duration. The next onStart then sees that and rewinds to
                // 0.
                if (mp.getCurrentPosition() != mp.getDuration()){
                    videoView.seekTo( mp.getDuration() );
                }

                if (ImClient.getInstance().mediaPlayerObserver != null){
                    ImClient.getInstance().mediaPlayerObserver.onStop();
                }
            }
        } );
        videoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The first error returns false and every later one returns true, so only the
                // first reaches the view's default error handling.
                if (ignoreFirstError) {
                    ignoreFirstError = false;
                    return false; // 首次错误交由系统默认处理
                }
                return true; // 后续错误直接消费
            }
        } );
        videoView.setOnVideoStateChangeListener(new IMVideoView.OnVideoStateChangeListener() {
            @Override
            public void onPause() {
                if (ImClient.getInstance().mediaPlayerObserver != null){
                    ImClient.getInstance().mediaPlayerObserver.onStop();
                }
                isPaused = true;
            }

            @Override
            public void onStart() {

                if (ImClient.getInstance().mediaPlayerObserver != null){
                    ImClient.getInstance().mediaPlayerObserver.onStart();
                }
                // After a completion isPaused is false and the position equals the duration, so a
                // start from the controller rewinds to 0. A resume after a pause keeps its
                // position.
                if (!isPaused &&
                        videoView.getCurrentPosition() == videoView.getDuration()){
                    videoView.seekTo(0);
                }
                // The cover is hidden whenever playback starts, whatever started it.
                if (coverLayout.getVisibility() == View.VISIBLE){
                    coverLayout.setVisibility(View.GONE);
                }
            }
        });

        videoView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 当控制器初始化完成后再处理点击事件
                        if (mediaController != null) {
                            // This toggle is for touches on the video itself. Parent touches are
                            // toggled by parentLayout's listener.
                            toggleControls(); // 切换控制器显隐状态
                        }
                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();
                        LogUtils.d("VideoView", "down" +" "+lastTouchX+" -"+lastTouchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int currentX = (int) event.getX();
                        int currentY = (int) event.getY();
                        // A move of more than 15 px on either axis is only logged, and the touch
                        // is not cancelled.
                        if (Math.abs(currentX - lastTouchX) > 15 || Math.abs(currentY - lastTouchY) > 15) {
                            LogUtils.d("VideoView", "move"  +"   cancle"+ (currentX - lastTouchX) + (currentY - lastTouchY));
                        }
                        LogUtils.d("VideoView", "move" + currentX + "-" + currentY );
                        break;
                    case MotionEvent.ACTION_UP:
                        // 重置坐标
                        lastTouchX = -1;
                        lastTouchY = -1;
                        LogUtils.d("VideoView", "up");
                        break;
                }
                // Returning true consumes every touch on the video view, so these touches do not
                // reach parentLayout's listener.
                return true;
            }
        } );
        // The tag check attaches the controller and starts playback only once for this view.
        if (videoView.getTag() == null) {
            videoView.setMediaController( mediaController );
            videoView.setTag( mediaController );
            videoView.requestFocus();
            videoView.start();
        }
    }

    public void pauseVideo() {
        videoView.pause();
        if (mediaController != null && mediaController.isShowing()) {
            toggleControls(); // 隐藏控制器
        }
        // The close button and play view are hidden even when the controller was not showing.
        closeButton.setVisibility( View.GONE );
        playView.setVisibility( View.GONE );
    }


    private void stopVideo() {
        // The fragment is closed before the observer is told that playback stopped.
        finishSelf();
        if (ImClient.getInstance().mediaPlayerObserver != null){
                ImClient.getInstance().mediaPlayerObserver.onStop();
        }
    }
    @Override
    public void refreshContent() {

    }


    /**
     * 提供工厂
     */
    static public  VideoPlayFragment newInstance( Float rotation,String video ,String  cover) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onActivityCreated reads.
        args.putFloat( "key_video_rotation", rotation );
        args.putString( "key_video", video );
        args.putString( "key_video_cover", cover );
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // The arguments are read before initViews, which uses videoPath and coverUrl.
        videoPath = getArguments().getString( "key_video" );
        coverUrl = getArguments().getString( "key_video_cover" );
        float rotation = getArguments().getFloat( "key_video_rotation",0f );

        // Only an exact 90 re-centres the video: horizontally centred and pinned to the parent's
        // top and bottom.
        if (rotation == 90) {
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById( R.id.cl_parent );
            ConstraintSet set = new ConstraintSet();
            int videoViewId = R.id.videoView;
            set.centerHorizontally( videoViewId, ConstraintSet.PARENT_ID );
            set.connect( videoViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP );
            set.connect( videoViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM );
            set.applyTo( constraintLayout );
        }
        // initViews runs after the constraint change, so the video view starts with its final
        // constraints.
        initViews(rootView);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated needs it for the constraint change and for
        // initViews.
        rootView = View.inflate(getActivity(), R.layout.gamma_sdk_fragment_video_play,  null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending auto-hide so it cannot run after the views are destroyed.
        handler.removeCallbacks( hideControlsTask );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the observer is told that playback stopped here. The video view itself is not
        // paused by this method.
        if (ImClient.getInstance().mediaPlayerObserver != null){
            ImClient.getInstance().mediaPlayerObserver.onStop();
        }
    }
}
