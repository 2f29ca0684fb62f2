/*
 * Holds the signed-in user in memory and also stores it as JSON under one MMKV key, so restore can
 * bring it back on a later start. login and logout change both copies together. The other queries
 * read only the memory copy, so they report signed out until restore or login has run.
 */
package com.sy277.app.model;

import com.sy277.app.core.data.model.user.UserInfoVo;
import com.sy277.gsonextra.GsonFactory;
import com.tencent.mmkv.MMKV;

/**
 * The signed-in user, kept across starts in MMKV.
 */
public class UserInfoModel {
    private static final String KEY = "USER_INFO";

    public static final UserInfoModel instance = new UserInfoModel();

    private UserInfoVo.DataBean userInfo;

    public static UserInfoModel getInstance() {
        return instance;
    }

    /** Reads the user kept by an earlier start. */
    public void restore() {
        String json = MMKV.defaultMMKV().decodeString(KEY, null);
        userInfo = json == null ? null : GsonFactory.getSingletonGson().fromJson(json, UserInfoVo.DataBean.class);
    }

    public void login(UserInfoVo.DataBean user) {
        userInfo = user;
        MMKV.defaultMMKV().encode(KEY, GsonFactory.getSingletonGson().toJson(user));
    }

    public void logout() {
        userInfo = null;
        MMKV.defaultMMKV().removeValueForKey(KEY);
    }

    public boolean isLogined() {
        return userInfo != null;
    }

    public UserInfoVo.DataBean getUserInfo() {
        return userInfo;
    }

    public boolean hasRealNameCertificate() {
        // A null id card and an empty one both count as not certified.
        return userInfo != null && userInfo.getIdcard() != null && !userInfo.getIdcard().isEmpty();
    }

    public boolean isChild() {
        return userInfo != null && userInfo.is_child() == 1;
    }
}
