package com.sy277.app.core.data.model.community.comment;

import com.sy277.app.core.data.model.BaseVo;

import java.util.List;

/** One page of a game's comments. */
public class CommentListVo extends BaseVo {
    public List<CommentInfoVo.DataBean> data;
}
