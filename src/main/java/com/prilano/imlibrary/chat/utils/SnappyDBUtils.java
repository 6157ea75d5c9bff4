/*
 * Caches user and group records in a SnappyDB key-value store under prefixed keys, user or group
 * prefix plus the id, and keeps the user sync time under a separate key. Each method opens the
 * store, does its work and closes it. SnappydbException is printed and swallowed, so callers get
 * empty or null results instead of errors. After login, the two ...AfterLoginSuccess methods ask
 * the server about entries already cached and, in the response handler, overwrite only those
 * entries. The user path may instead delete all user entries when the server asks for the cache to
 * be cleared.
 */
package com.prilano.imlibrary.chat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.prilano.imlibrary.chat.lifecycle.OneTimeObserver;
import com.google.gson.Gson;
import com.mivolia.gammashell.core.GammaCore;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import db.SnappyFactory;
import db.SnappyStore;
import windim.Windim;

public class SnappyDBUtils {

    /**
     * Holds the server time of the last user sync; it is sent as the start point of the next
     * incremental request.
     */
    private static String userTimeKey = "tag:user_info_update_timestamp";
    private static String userKey = "userInfo:";//userId
    private static String groupKey = "groupInfo:";//groupId

    /**
     * 批量获取用户信息
     */
    public static Pair<List<Windim.User>, Set<String>> getUserInfoFromLocalDB(Context context, Set<String> userIds) {
        LogUtils.d("cc-chat", "\u6279\u91cf\u83b7\u53d6\u7528\u6237\u4fe1\u606f\uff0cuserIds=" + TextUtils.join(",", userIds));
        // 深拷贝userIds
        Gson gson = new Gson();
        String json = gson.toJson(userIds);
        // The Gson round trip gives a new HashSet of the same strings, so removing found ids
        // leaves the caller's set untouched.
        Set<String> fetchFromNetworkUserIds = gson.fromJson(json, HashSet.class);
        List<Windim.User> localUsers = new ArrayList<>();
        // 从本地缓存中读取
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            // For ids {a, b} with only a cached, the result is ([user a], {b}).
            for (String userId : userIds) {
                String key = userKey + userId;
                if (snappyStore.exists(key)) {
                    Windim.User user = (Windim.User) snappyStore.getObject(key, Windim.User.class);
                    LogUtils.d("cc-chat", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\uff0cuserId=" + userId + ",user=" + user.toString());
                    localUsers.add(user);
                    fetchFromNetworkUserIds.remove(userId);
                }
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        // On a store error the partial lists are returned: users read so far, with every id not
        // yet found still marked for fetching.
        return Pair.create(localUsers, fetchFromNetworkUserIds);
    }

    /**
     * 保存用户信息
     * @param users 用户信息
     */
    public static void saveUserInfoToLocalDB(Context context, List<Windim.User> users) {
        try {
            SnappyStore store = SnappyFactory.open(context);
            for (Windim.User user : users) {
                // put replaces any record already stored under the same key.
                String key = userKey + user.getUserId();
                store.put(key, user);
            }
            store.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */
    public static Windim.User getUserInfoFromLocalDB(Context context, String userId) {
        LogUtils.d("cc-chat", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\uff0cuserId=" + userId);
        Windim.User user = null;
        // 从本地缓存中读取
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            String key = userKey + userId;
            if (snappyStore.exists(key)) {
                user = (Windim.User) snappyStore.getObject(key, Windim.User.class);
                LogUtils.d("cc-chat", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\uff0cuserId=" + userId + ",user=" + user.toString());
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
            // Null here and for a missing key look the same to the caller.
            return null;
        }
        return user;
    }

    public static void saveUserInfoToLocalDB(Context context, Windim.User user) {
        try {
            SnappyStore store = SnappyFactory.open(context);
            String key = userKey + user.getUserId();
            store.put(key, user);
            store.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空用户信息本地DB数据
     * @param updateTime 更新时间
     */
    private static void delLocalDB(Context context, Long updateTime) {
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            String[] keys = snappyStore.findKeys(userKey);
            if (keys.length > 0) {
                LogUtils.d("cc-chat", "\u6e05\u7a7a\u672c\u5730\u7684DB");
                for (String key : keys) {
                    snappyStore.delete(key);
                }
                snappyStore.putLong(userTimeKey, updateTime);
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    public static Windim.Group getGroupInfoFromLocalDB(Context context, Long groupId) {
        LogUtils.d("cc-chat", "\u83b7\u53d6Group\u4fe1\u606f\uff0cgroupId=" + groupId);
        Windim.Group group = null;
        // 从本地缓存中读取
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            String key = groupKey + groupId;
            if (snappyStore.exists(key)) {
                group = (Windim.Group) snappyStore.getObject(key, Windim.Group.class);
                LogUtils.d("cc-chat", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\uff0cgroupId=" + groupId + ",user=" + group.toString());
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
            return null;
        }
        return group;
    }

    /**
     * 增量更新DB数据
     */
    private static void incrementUpdateGroupInfoInLocalDB(Context context, List<Windim.Group> groups) {
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            // 增量更新
            String[] keys = snappyStore.findKeys(groupKey);
            // Only groups already in the cache are overwritten; groups the cache never held are
            // not added.
            if (keys.length > 0 && groups != null && groups.size() > 0) {
                List<String> list = Arrays.asList(keys);
                for (Windim.Group group : groups) {
                    String key = groupKey + group.getGroupId();
                    if (list.contains(key)) {
                        LogUtils.d("cc-chat", "key=" + key + ",group=" + group.toString());
                        snappyStore.put(key, group);
                    }
                }
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 增量更新DB数据
     * @param incrementStartTimeStamp 增量更新时间戳，要求服务器时间戳
     * @param users 需要更新的用户
     */
    public static void incrementUpdateUserInfoInLocalDB(Context context, Long incrementStartTimeStamp, List<Windim.User> users) {
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            // 增量更新
            String[] keys = snappyStore.findKeys(userKey);
            // With no cached users nothing is written, not even the timestamp. The timestamp is
            // saved only when it is positive.
            if (keys.length > 0) {
                if (users != null && users.size() > 0) {
                    List<String> list = Arrays.asList(keys);
                    for (Windim.User user : users) {
                        String key = userKey + user.getUserId();
                        if (list.contains(key)) {
                            LogUtils.d("cc-chat", "key=" + key + ",user=" + user.toString());
                            snappyStore.put(key, user);
                        }
                    }
                }
                if (incrementStartTimeStamp > 0) {
                    snappyStore.putLong(userTimeKey, incrementStartTimeStamp);
                }
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    public static void saveGroupInfoAfterLoginSuccess(Context context) {
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            // 全量获取
            String[] keys = snappyStore.findKeys(groupKey);
            if (keys.length > 0) {
                List<String> list = Arrays.asList(keys);
                List<Long> groupIds = new ArrayList<>();
                for (String key : list) {
                    // The id is the text after the first colon, so "groupInfo:42" gives 42. A
                    // suffix that is not a number throws NumberFormatException, which this catch
                    // does not cover.
                    long groupId = Long.valueOf(key.substring(key.indexOf(":") + 1)).longValue();
                    groupIds.add(groupId);
                }
                // The response handler writes through incrementUpdateGroupInfoInLocalDB, which
                // opens its own store instead of using this one.
                new OneTimeObserver<Windim.AppGetGroupInfoResponse>(GammaCore.getInstance().appGetGroupInfo(groupIds), null) {
                    @Override
                    public void onChanged(Windim.AppGetGroupInfoResponse appGetGroupInfoResponse) {
                        if (appGetGroupInfoResponse != null &&
                                appGetGroupInfoResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                            SnappyDBUtils.incrementUpdateGroupInfoInLocalDB(context, appGetGroupInfoResponse.getGroupListList());
                        } else if (appGetGroupInfoResponse != null) {
                            // A failed status shows the server's message, mapped through
                            // Util.getResourceStringByStr, as a toast; a null response is ignored.
                            NoticeUtils.showToast(context, Util.getResourceStringByStr(context, appGetGroupInfoResponse.getStatus().getMsg()));
                        }
                        super.onChanged(appGetGroupInfoResponse);
                    }
                };
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    public static void saveGroupInfoToLocalDB(Context context, Windim.Group group) {
        try {
            SnappyStore store = SnappyFactory.open(context);
            String key = groupKey + group.getGroupId();
            store.put(key, group);
            store.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆成功后保存用户信息
     */
    public static void saveUserInfoAfterLoginSuccess(Context context) {
        LogUtils.d("cc-chat", "\u767b\u9646\u65f6\u5b58user");
        try {
            SnappyStore snappyStore = SnappyFactory.open(context);
            String[] keys = snappyStore.findKeys(userKey);
            // Nothing is requested unless at least one user is cached.
            if (keys.length > 0) {
                // Stays 0 when no sync time was ever saved, so the request asks for all changes
                // since zero.
                Long updateTime = 0L;
                if (snappyStore.exists(userTimeKey)) {//exist
                    updateTime = Long.valueOf(snappyStore.getLong(userTimeKey));
                }
                new OneTimeObserver<Windim.AppIncrUpdateUserInfoResponse>(GammaCore.getInstance().appIncrUpdateUserInfo(updateTime), null) {
                    @Override
                    public void onChanged(Windim.AppIncrUpdateUserInfoResponse response) {
                        if (response != null && response.getStatus().getCode() == Windim.StatusCode.OK) {
                            // The server's clear flag wipes every cached user and records its
                            // time. Otherwise, only cached users are refreshed and the time is
                            // kept if positive.
                            if (response.getClearCache()) {
                                SnappyDBUtils.delLocalDB(context, response.getUpdateTime());
                            } else {
                                SnappyDBUtils.incrementUpdateUserInfoInLocalDB(context, response.getUpdateTime(), response.getUserListList());
                            }
                        } else if (response != null) {
                            NoticeUtils.showToast(context, Util.getResourceStringByStr(context, response.getStatus().getMsg()));
                        }
                        super.onChanged(response);
                    }
                };
            }
            snappyStore.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
}
