package com.sy277.app.core.data.model.community.comment;

import com.sy277.app.core.data.model.community.CommunityInfoVo;

import java.util.List;

public class CommentInfoVo {

    /** One comment on a game, with its replies and likes; isLast marks the end of the list. */
    public static class DataBean {
        public int cid;
        public String content;
        public int uid;
        public CommunityInfoVo community_info;
        public int like_count;
        public int me_like;
        public int reply_count;
        public List<ReplyInfoVo> reply_list;
        public boolean isLast;

        public void setMe_like(int me_like) {
            this.me_like = me_like;
        }
    }

    public static class ReplyInfoVo {
        public int cid;
        public String content;
        public int uid;
        public CommunityInfoVo community_info;
    }
}
