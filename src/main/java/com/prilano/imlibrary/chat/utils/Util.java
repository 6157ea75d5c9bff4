/*
 * Static helpers for the chat screens: formatting message and session-list timestamps, colouring
 * mention ranges in text, loading user and group avatars, switching fragments, and saving images
 * or videos after a storage-permission request. The avatar and group helpers read a cached record
 * from SnappyDBUtils first. Only on a miss do they ask GammaCore, observe the reply once through
 * OneTimeObserver, draw it and write it back to the cache. The save helpers do file work on the
 * WalletThread IO thread and handle the File result in a reply callback that adds it to the media
 * store and shows a toast. The timestamp helpers share lazily built static SimpleDateFormat fields
 * and a per-thread yyyy-MM-dd formatter used to test for yesterday.
 */
package com.prilano.imlibrary.chat.utils;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ImClient;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.base.ReplyCallback;
import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.fragment.ChatFragment;
import com.prilano.imlibrary.chat.fragment.NetFragment;
import com.prilano.imlibrary.chat.lifecycle.OneTimeObserver;
import com.prilano.imlibrary.chat.utils.permission.PermissionListener;
import com.prilano.imlibrary.chat.utils.permission.PermissionRequest;
import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.GammaCore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import windim.Windim;

import compress.CompressListener;
import compress.ImageCompressor;

public class Util {

    /**
     * Built on the first call to formatDateTimeMD and reused by every later call from any thread.
     */
    private static SimpleDateFormat MDDateFormat;
    private static SimpleDateFormat minuteDateFormat;

    // 列表用的
    private static SimpleDateFormat minuteDateFormatSessionList;
    /**
     * Built on the first call to formatYesterdayTime from the chat_Time2 string of that call's
     * Context. Later calls keep that pattern even when they pass another Context.
     */
    private static SimpleDateFormat yesterdayDateFormat;
    // SimpleDateFormat 非线程安全，每个线程各用一份
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();

    /**
     * Each thread builds its own yyyy-MM-dd formatter on its first call and gets the same one
     * afterwards. IsYesterday relies on it to cut a timestamp down to its calendar day.
     */
    public static SimpleDateFormat getDateFormat()
    {
        if(null == DateLocal.get())
        {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    /**
     * Multiplies by the screen density without rounding, so 16dp at density 2.75 gives 44.0
     * pixels.
     */
    public static float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * The cast truncates toward zero, so 10dp at density 2.75 gives 27.5, which becomes 27 pixels.
     */
    public static int dpToPxI(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Nothing changes when the view's layout params do not carry margins. requestLayout is needed
     * so the new margins are measured and drawn.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Every view passed in gets the same visibility value.
     */
    public static void setViewVisibility(int visibility, View... v) {
        for (View view : v) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Picks a format by age. A timestamp from today gives HH:mm. One from yesterday gives the
     * localized "Yesterday" word plus the chat_Time2 pattern. Anything older, or a ParseException
     * while testing for yesterday, gives the chat_Time1 pattern.
     */
    public static String formatTimeForMessage(Context context, long timeInMills) {
        if (DateUtils.isToday(timeInMills)) {
            return formatDateTimeMD(timeInMills);
        } else {
            try {
                boolean isYesterDay = IsYesterday(timeInMills);
                if (isYesterDay) {
                    return formatYesterdayTime(context, timeInMills);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return formatMinuteTime(context, timeInMills);
            }
            return formatMinuteTime(context, timeInMills);
        }
    }

    /**
     * @return 会话列表显示的时间
     */
    public static String formatTimeForSessionList(Context context, long timeInMills) {
        // Today shows HH:mm and yesterday shows only the localized word, with no time. Older
        // timestamps use yyyy/M/d. If the yesterday test throws ParseException, the result uses
        // the chat_Time1 pattern instead of yyyy/M/d.
        if (DateUtils.isToday(timeInMills)) {
            return formatDateTimeMD(timeInMills);
        } else {
            try {
                boolean isYesterDay = IsYesterday(timeInMills);
                if (isYesterDay) {
                    return context.getString(R.string.list_Yesterday);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return formatMinuteTime(context, timeInMills);
            }
            return formatMinuteTimeSessionList(timeInMills);
        }
    }

    /**
     * Joins the list_Yesterday string, one space, and the time formatted with the chat_Time2
     * resource pattern.
     */
    public static String formatYesterdayTime(Context context, long timeInMills) {
        if (yesterdayDateFormat == null) {
            synchronized (FormatterUtil.class) {
                yesterdayDateFormat = new SimpleDateFormat(context.getString(R.string.chat_Time2), Locale.CHINA);
            }
        }
        return context.getString(R.string.list_Yesterday) + " " + yesterdayDateFormat.format(new Date(timeInMills));
    }

    /**
     * @param timeInMills
     * @return 时:分
     */
    public static String formatDateTimeMD(long timeInMills) {
        // Gives the 24-hour clock time only, so a timestamp at five past two in the afternoon
        // becomes 14:05.
        if (MDDateFormat == null) {
            synchronized (FormatterUtil.class) {
                MDDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            }
        }
        return MDDateFormat.format(new Date(timeInMills));
    }

    public static String formatMinuteTime(Context context, long timeInMills) {
        // Builds a fresh formatter from the chat_Time1 resource on every call, so it shares no
        // static state and follows the Context passed in.
        return new SimpleDateFormat(context.getString(R.string.chat_Time1), Locale.CHINA).format(new Date(timeInMills));
    }

    /**
     * @param timeInMills
     * @return yyyy/M/d
     */
    public static String formatMinuteTimeSessionList(long timeInMills) {
        // Month and day carry no leading zero, and the year is always four digits. The formatter
        // is built once and reused.
        if (minuteDateFormatSessionList == null) {
            synchronized (FormatterUtil.class) {
                minuteDateFormatSessionList = new SimpleDateFormat("yyyy/M/d", Locale.CHINA);
            }
        }
        return minuteDateFormatSessionList.format(new Date(timeInMills));
    }

    /**
     * @param msgTime 毫秒时间戳
     * @return true昨天 false不是昨天
     */
    public static boolean IsYesterday(long msgTime) throws ParseException {
        //yyyy-mm-dd hh:mm
        String strMsgTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(msgTime));
        // Writes the message time as "yyyy-MM-dd HH:mm" and parses it back with the yyyy-MM-dd
        // formatter, which reads only the date and ignores the rest, giving midnight of the
        // message day. That day plus one is then compared with today by year and day-of-year.
        // Example: a message on day 59 moves to day 60, and if today is day 60 of the same year
        // the result is true.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(getDateFormat().parse(strMsgTime));
        // 消息日期加一天后与今天是同一天即为昨天，跨年也成立
        calendar2.add(Calendar.DAY_OF_YEAR, 1);
        int year = calendar.get(Calendar.YEAR);
        if (calendar2.get(Calendar.YEAR) == year) {
            if (calendar2.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 获取一个 AppMediaFileInfo
     */
    public static Windim.AppMediaFileInfo getAppMediaFileInfo(long duration) {
        // Only the voice duration is set; every other field keeps its protobuf default.
        return Windim.AppMediaFileInfo.newBuilder()
                .setVoiceDuration(duration)
                .build();
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws.
     * The catch turns that into returning the input unchanged. So a key that names a string
     * resource shows its localized text, and any other text shows as given.
     */
    public static String getResourceStringByStr(Context context, String str) {
        try {
            int resouceId = context.getResources().getIdentifier(str, "string", context.getPackageName());
            return context.getString(resouceId);
        } catch (Exception e) {
            return str;
        }
    }

    public static String getGroupTitleByGroup(Context context, Windim.Group group) {

        // The group name goes through the resource lookup, so a name that matches a string
        // resource key is shown localized.
        return getResourceStringByStr(context, group.getGroupName());
    }

    /**
     * For C2C sessions, returns whichever user id is not the current user's. It returns "" when
     * the current user is neither side. For every other session type, returns the group id as a
     * decimal string.
     */
    public static String getOtherSideId(Windim.Session serverSession) {
        if (serverSession.getType() == Windim.SessionType.C2C) {
            if (ImClient.userId.equals(serverSession.getUserAId())) {
                return serverSession.getUserBId();
            } else if (ImClient.userId.equals(serverSession.getUserBId())) {
                return serverSession.getUserAId();
            }
        } else {
            return String.valueOf(serverSession.getGroupId());
        }
        return "";
    }

    public static SpannableString getSpannableStringBuilder(List<Windim.RemindUser> remindUserList, String message) {
        SpannableString ss = new SpannableString(message);
        for (int i = 0; i < remindUserList.size(); i++) {
            if (ss.length() < remindUserList.get(i).getStartPos() + remindUserList.get(i).getLength()) {
                break;
            }
            int start = 0;
            if (remindUserList.get(i).getStartPos() < 0) {
                start = 0;
            } else {
                start = remindUserList.get(i).getStartPos();
            }
            ss.setSpan(new ForegroundColorSpan(0xFFFF1616), start, start + remindUserList.get(i).getLength(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public static SpannableString getConversationListSpannableStringBuilder(int allAtNum, String message) {
        SpannableString ss = new SpannableString(message);
        // Caps the coloured prefix at the text length: allAtNum 5 on "hi" colours only 0..2.
        int lenBegin = Math.min(allAtNum, ss.length());
        ss.setSpan(new ForegroundColorSpan(0xFFFF1616), 0, lenBegin, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static Windim.RemindUser createReminderUser(int startPos, int length, Windim.User remindedUser) {
        return Windim.RemindUser.newBuilder()
                .setStartPos(startPos)
                .setLength(length)
                .setUser(remindedUser)
                .build();
    }

    public static SpannableString highlight(Context context, String text, String searchStr, int color, int start, int end) {
        SpannableString spannableString = new SpannableString(text);

        // searchStr is matched as literal text, metacharacters included. The coloured range is the
        // caller's start..end, applied only when there is at least one match.
        Matcher matcher = Pattern.compile(Pattern.quote(searchStr)).matcher(text);
        while (matcher.find()) {
            // Each match adds another identical span over the same start..end, so several matches
            // stack spans without changing the colour. start and end must lie inside text, or
            // setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The view is made focusable in both modes before requestFocus, because requestFocus does
     * nothing on a view that cannot take focus.
     */
    public static void reQuestForcus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    /**
     * Hides the keyboard for the window the EditText is attached to. Flag 0 means no conditions
     * are placed on hiding.
     */
    public static void closeSoftKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * More than two items fixes the list at 150dp (300 pixels at density 2) so it scrolls. Two or
     * fewer lets it wrap its content.
     */
    public static void setRecycleviewHeight(Context context, RecyclerView child, int size) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (size > 2) {
            layoutParams.height = dpToPxI(context, 150);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        child.setLayoutParams(layoutParams);
    }

    /**
     * Returns a new list in the original order without entries whose id equals the current user's
     * id. The input list is not changed.
     */
    public static List<Windim.User> getUserFilterMySelf(List<Windim.User> localUserList) {
        List<Windim.User> serUserList = new ArrayList<>();
        for (int i = 0; i < localUserList.size(); i++) {
            if (!TextUtils.equals(localUserList.get(i).getUserId(), ImClient.userId)) {
                serUserList.add(localUserList.get(i));
            }
        }
        return serUserList;
    }

    /**
     * Looks the image up by name among the app's mipmap resources rather than by a compiled
     * resource id.
     */
    public static Bitmap getBitmapByName(String fileName, Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int resID = context.getResources().getIdentifier(fileName, "mipmap", appInfo.packageName);
        return BitmapFactory.decodeResource(context.getResources(), resID);
    }

    /**
     * Same drawing as the public overload, and also writes the user's name into the TextView.
     */
    private static void updatePeerAvatar(ImageView ivAvatar, ImageView ivFrameAvatar, TextView tvOtherSideName, Windim.User peerUserInfo) {

        String avatar = peerUserInfo.getAvatarUrl();
        String avatarFrame = peerUserInfo.getAvatarFrame();

        tvOtherSideName.setText(peerUserInfo.getUserName());

        if (!TextUtils.isEmpty(avatar)) {
            IMGlideImageUtils.displayChatCircle(ivAvatar, avatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_default);
        }

        if (!TextUtils.isEmpty(avatarFrame)) {
            IMGlideImageUtils.displayFrameCircle(ivFrameAvatar, avatarFrame);
        } else {
            ivFrameAvatar.setImageResource(R.drawable.icon_frame_avatar_default);
        }

    }

    /**
     * An empty avatar or frame URL falls back to the bundled default drawable for that view.
     */
    public static void updatePeerAvatar(ImageView ivAvatar, ImageView ivFrameAvatar, Windim.User peerUserInfo) {
        String avatar = peerUserInfo.getAvatarUrl();
        String avatarFrame = peerUserInfo.getAvatarFrame();

        if (!TextUtils.isEmpty(avatar)) {
            IMGlideImageUtils.displayChatCircle(ivAvatar, avatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_default);
        }

        if (!TextUtils.isEmpty(avatarFrame)) {
            IMGlideImageUtils.displayFrameCircle(ivFrameAvatar, avatarFrame);
        } else {
            ivFrameAvatar.setImageResource(R.drawable.icon_frame_avatar_default);
        }

    }

    /**
     * Makes all three views visible before loading, so they show even while the network request is
     * pending. A cache hit is drawn at once. On a miss, GammaCore is asked for this one user. An
     * OK reply with users draws the first one and caches it. An OK reply with no users draws a
     * placeholder user built from the id. Any other reply draws the placeholder and toasts the
     * server's message, resolved through getResourceStringByStr.
     */
    public static void showPeerAvatar(Context context, ImageView ivAvatar, ImageView ivFrameAvatar, TextView tvOtherSideName, String sendUserId) {

        setViewVisibility(View.VISIBLE, ivAvatar, ivFrameAvatar, tvOtherSideName);

        List<String> sendUserIds = new ArrayList<>();
        sendUserIds.add(sendUserId);
        Windim.User peerUserInfo = SnappyDBUtils.getUserInfoFromLocalDB(context, sendUserId);

        if (null != peerUserInfo) {
            updatePeerAvatar(ivAvatar, ivFrameAvatar, tvOtherSideName, peerUserInfo);
        } else {
            new OneTimeObserver<Windim.AppGetUserInfoResponse>(GammaCore.getInstance().appGetUserInfo(new ArrayList<String>() {{
                add(sendUserId);
            }}), null) {
                @Override
                public void onChanged(Windim.AppGetUserInfoResponse res) {
                    if (res != null && res.getStatus().getCode() == Windim.StatusCode.OK) {
                        if (res.getUserListList() != null && res.getUserListList().size() > 0) {

                            Windim.User chatUser = res.getUserList(0);
                            updatePeerAvatar(ivAvatar, ivFrameAvatar, tvOtherSideName, chatUser);

                            SnappyDBUtils.saveUserInfoToLocalDB(context, chatUser);
                        } else {
                            updatePeerAvatar(ivAvatar, ivFrameAvatar, tvOtherSideName, ImClient.buildUser(sendUserId));
                        }
                    } else {
                        updatePeerAvatar(ivAvatar, ivFrameAvatar, tvOtherSideName, ImClient.buildUser(sendUserId));
                        // A reply that could not be read (null) has no message to show.
                        if (res != null) {
                            NoticeUtils.showToast(context, getResourceStringByStr(context, res.getStatus().getMsg()));
                        }
                    }
                    super.onChanged(res);
                }
            };

        }
    }

    /**
     * Runs the same cache-then-network flow with the current user's id, so the user's own name
     * lands in the given TextView.
     */
    public static void showMyAvatar(Context context, ImageView ivAvatar, ImageView ivFrameAvatar, TextView tvOtherSideName) {
        showPeerAvatar(context, ivAvatar, ivFrameAvatar, tvOtherSideName, ImClient.userId);
    }

    /**
     * C2C sessions show the other side's avatar through showPeerAvatar, falling back to user A
     * when the current user is neither side. Group sessions try the cached group first. On a miss
     * they fetch it once. An OK reply with groups sets the title and icon and caches the group. An
     * OK reply with no groups leaves the views untouched. A failed reply sets the default group
     * icon and toasts the server message.
     */
    public static void setConversationListAvatar(Context context, ImageView ivFrameAvatar, ImageView ivAvatar, final TextView tvTitle, Windim.AppSession session) {
        // 单聊
        if (session.getServerSession().getType() == Windim.SessionType.C2C) {
            ivFrameAvatar.setVisibility(View.VISIBLE);
            String otherSideId;
            if (ImClient.userId.equals(session.getServerSession().getUserAId())) {
                otherSideId = session.getServerSession().getUserBId();
            } else if (ImClient.userId.equals(session.getServerSession().getUserBId())) {
                otherSideId = session.getServerSession().getUserAId();
            } else {
                otherSideId = session.getServerSession().getUserAId();
            }
            Util.showPeerAvatar(context, ivFrameAvatar, ivAvatar, tvTitle, otherSideId);

        } else {
            // 群聊
            Long groupId = session.getServerSession().getGroupId();
            Windim.Group groupInfoToShow = SnappyDBUtils.getGroupInfoFromLocalDB(context, groupId);

            if (groupInfoToShow != null) {
                tvTitle.setText(getGroupTitleByGroup(context, groupInfoToShow));
                if (!TextUtils.isEmpty(groupInfoToShow.getGroupIcon())) {
                    IMGlideImageUtils.displayGroupCircle(ivFrameAvatar, groupInfoToShow.getGroupIcon());
                } else {
                    ivFrameAvatar.setImageResource(R.drawable.icon_game_avator_group);
                }
            } else {

                // The double-brace initializer builds a one-element list holding only this
                // session's group id.
                ArrayList<Long> groupIds = new ArrayList<Long>() {{
                    add(groupId);
                }};

                new OneTimeObserver<Windim.AppGetGroupInfoResponse>(GammaCore.getInstance().appGetGroupInfo(groupIds), null) {
                    @Override
                    public void onChanged(Windim.AppGetGroupInfoResponse res) {
                        if (res != null && res.getStatus().getCode() == Windim.StatusCode.OK) {
                            if (res.getGroupListList() != null && res.getGroupListList().size() > 0) {

                                Windim.Group groupInfo = res.getGroupList(0);
                                tvTitle.setText(getGroupTitleByGroup(context, groupInfo));
                                if (!TextUtils.isEmpty(groupInfo.getGroupIcon())) {
                                    IMGlideImageUtils.displayGroupCircle(ivFrameAvatar, groupInfo.getGroupIcon());
                                } else {
                                    ivFrameAvatar.setImageResource(R.drawable.icon_game_avator_group);
                                }
                                SnappyDBUtils.saveGroupInfoToLocalDB(context, groupInfo);
                            }
                        } else {
                            ivFrameAvatar.setImageResource(R.drawable.icon_game_avator_group);
                            if (res != null) {
                                NoticeUtils.showToast(context, getResourceStringByStr(context, res.getStatus().getMsg()));
                            }
                        }
                        super.onChanged(res);
                    }
                };
            }
        }
    }

    public static String strengthenSubstring(String str, int start, int end) {
        // The length must reach end. ("abcd", 0, 3) and ("abc", 0, 3) give "abc", but ("ab", 0, 3)
        // gives "".
        if (!TextUtils.isEmpty(str) && str.length() >= end) {
            // A start below 0 or above end still throws from substring. Null and empty strings
            // return "".
            return str.substring(start, end);
        } else {
            return "";
        }
    }

    /**
     * Hides the current fragment unless it is the target. Adds the target into the activity's
     * content view only if it is not yet added, so a repeat call reuses it. Then shows it and
     * records the transaction on the back stack, so Back reverses the hide and show. commit
     * schedules the work rather than running it at once.
     */
    public static void startFragment(FragmentActivity activity, NetFragment currentFragment, NetFragment targetFragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (currentFragment != null && currentFragment != targetFragment) {
            transaction.hide(currentFragment);
        }
        if (!targetFragment.isAdded()) {
            transaction.add(android.R.id.content, targetFragment);

        }
        transaction.show(targetFragment);
        transaction.setPrimaryNavigationFragment(targetFragment); //设置主要的导航Fragment
        transaction.setReorderingAllowed(true);  //优化了转换，此转换了进出Fragment 的View 的添加及删除顺序
        transaction.addToBackStack(null);
        //提交
        transaction.commit();
    }

    /**
     * Plays the activity's return transition, if it has one, before finishing.
     */
    public static void finishTransition(FragmentActivity activity) {
        activity.finishAfterTransition();
    }

    /**
     * Asks for the storage permissions from getStorageCompare. Once they are granted,
     * handleImagePath copies or downloads the picture to a timestamped path on the IO thread. A
     * null File means failure and shows the failure toast. A file that needs compressing is
     * compressed into the client cache dir, then copied to another timestamped path. A file that
     * does not need compressing is scanned at destPath as it is. A denial does nothing, and a
     * rationale request opens the fragment's permission dialog.
     */
    public static void downLoadPic(ChatFragment chatFragment, PermissionRequest permissionRequest, String url) {
        permissionRequest.requestPermissions(getStorageCompare(), new PermissionListener() {
            @Override
            public void onGranted() {
                String destPath = FileUtils.getTimeStampPath();

                WalletThread.postTaskAndReply(WalletThread.ID.IO, new Callable<File>() {
                    @Override
                    public File call() {
                        return handleImagePath(url, destPath);
                    }
                }, new ReplyCallback<File>() {
                    @Override
                    public void callback(File data) {

                        if (data != null) {
                            if (FileUtils.isNeedCompress(data.getAbsolutePath())) {
                                ImageCompressor.with(chatFragment.getActivity())
                                        .load(data)
                                        .ignoreBy(100)
                                        .setTargetDir(ImClient.getInstance().cacheDir)
                                        .setCompressListener(new CompressListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(File file) {

                                                String newFileName = FileUtils.getTimeStampPath();
                                                // The downloaded original is deleted only after the
                                                // compressed copy has been written. When the copy
                                                // fails, both files stay and no toast is shown.
                                                if (FileUtils.copyFile(file.getAbsolutePath(), newFileName)) {
                                                    data.delete();
                                                    chatFragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newFileName))));
                                                    NoticeUtils.showToast(chatFragment.getActivity(), R.string.chat_SavedToAlbum);
                                                }
                                            }


                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        }).launch();
                            } else {
                                chatFragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
                                NoticeUtils.showToast(chatFragment.getActivity(), R.string.chat_SavedToAlbum);

                            }

                        } else {
                            NoticeUtils.showToast(chatFragment.getActivity(), R.string.chat_SaveFailedPicture);
                        }
                    }
                });
            }

            @Override
            public void onDenied(List<String> deniedList) {
            }

            @Override
            public void onShouldShowRationale(List<String> deniedList) {
                chatFragment.showPermissionDialog(chatFragment.getString(R.string.chat_PictureAuthorize));
            }
        });
    }

    /**
     * Same permission and thread flow as downLoadPic, but with no compression step.
     * handleVideoPath only copies, so url must be a readable local path. The timestamped path from
     * getTimeStampPath(true) is both the copy target and what gets scanned into the media store.
     */
    public static void downLoadVideo(ChatFragment chatFragment, PermissionRequest permissionRequest, String url) {
        permissionRequest.requestPermissions(getStorageCompare(), new PermissionListener() {
            @Override
            public void onGranted() {
                String saveRoot = FileUtils.getTimeStampPath(true);
                WalletThread.postTaskAndReply(WalletThread.ID.IO, new Callable<File>() {
                    @Override
                    public File call() {
                        return handleVideoPath(url, saveRoot);
                    }
                }, new ReplyCallback<File>() {
                    @Override
                    public void callback(File data) {
                        if (data != null) {
                            chatFragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveRoot))));
                            NoticeUtils.showToast(chatFragment.getActivity(), R.string.chat_VideoSavedSuccess);

                        } else {
                            NoticeUtils.showToast(chatFragment.getActivity(), R.string.chat_VideoSavedFail);
                        }
                    }
                });
            }

            @Override
            public void onDenied(List<String> deniedList) {
            }

            @Override
            public void onShouldShowRationale(List<String> deniedList) {
                chatFragment.showPermissionDialog(chatFragment.getResources().getString(R.string.chat_VideoAuthorize));
            }
        });
    }

    /**
     * Returns char 0 instead of throwing when index is past the end: ("ab", 5) gives '\0'. A
     * negative index still throws from charAt.
     */
    public static char safeCharAt(CharSequence seq, int index) {
        return seq.length() > index ? seq.charAt(index) : (char) 0;
    }

    public static boolean isGroup(Windim.AppSession session) {
        // Only C2G sessions count as groups; every other session type returns false.
        return session.getServerSession().getType() == Windim.SessionType.C2G;

    }

    /**
     * protobuf ByteString 转换 String
     */
    public static String protoBufByteStringToStr(ByteString byteString) {
        // Decodes the bytes as UTF-8.
        return byteString.toStringUtf8();
    }

    /**
     * string 转 protobuf ByteString
     */
    public static ByteString StrToProtoBufByteString(String Str) {
        // UTF-8 is a charset every Java runtime must support, so the catch is not reached and the
        // result is not null for a non-null input.
        ByteString byteString = null;
        try {
            byteString = ByteString.copyFrom(Str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteString;
    }

    /**
     * 获取filter后的消息集合
     */
    public static List<LocalAppMessageBean> getFilterBlackListMessage(List<LocalAppMessageBean> localAppMessageBeanList) {

        //黑名单
        if (!ImClient.blackList.isEmpty()) {
            // With a non-empty blacklist, builds a new list in the original order without messages
            // whose sender id equals any blacklisted user id. Each message is checked against
            // every blacklisted user. With an empty blacklist, the same list object is returned,
            // not a copy.
            List<LocalAppMessageBean> filteredList = new ArrayList<>();
            for (LocalAppMessageBean localAppMessageBean : localAppMessageBeanList) {
                boolean keep = true;

                for (Windim.User blackUser : ImClient.blackList) {
                    if (blackUser.getUserId().equals(localAppMessageBean.appMessage.getServerMessage().getSenderId())) {
                        keep = false;
                        break;
                    }
                }
                if (keep) {
                    filteredList.add(localAppMessageBean);
                }
            }
            return filteredList;
        } else {
            return localAppMessageBeanList;
        }
    }

    /**
     * 粘贴板
     */
    public static void clipboard(Context context, String str) {
        // The clip is plain text labelled "clipboard". If the service is unavailable, the call
        // does nothing.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("clipboard", str);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * 获取存储权限
     */
    public static String[] getStorageCompare() {
        // From API 33 (TIRAMISU), storage access is split into the image, audio and video read
        // permissions. Older versions ask for external storage write and read.
        String[] list;
        // Android 13 的权限特殊化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            list = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return list;
    }

    /**
     * An empty URL, or one not starting with "http" (which also matches "https"), is treated as a
     * local path and copied. Anything else is downloaded. A failed copy or an IOException leaves
     * the result null, which the caller reports as a failed save.
     */
    private static File handleImagePath(String url, String destPath) {
        File photo = null;
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            if (FileUtils.copyFile(url, destPath)) {
                photo = new File(destPath);
            }
        } else {
            try {
                photo = FileUtils.downloadFile(url, destPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photo;
    }

    /**
     * Returns the File at destPath only when the copy succeeds, and null otherwise.
     */
    private static File handleVideoPath(String url, String destPath) {
        File video = null;
        if (FileUtils.copyFile(url, destPath)) {
            video = new File(destPath);
        }
        return video;
    }

    /**
     * 获取屏幕高
     */
    public static int getScreenHeight(Context context) {
        // Reads the height in pixels from the display metrics, like getScreenWidth does for the
        // width.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

}
