/*
 * Holds the author of a comment or reply, with an id, a nickname and an icon, as public fields
 * that each have a setter.
 */
package com.sy277.app.core.data.model.community;

/** The author shown with a comment or a reply. */
public class CommunityInfoVo {
    public int user_id;
    public String user_nickname;
    public String user_icon;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }
}
