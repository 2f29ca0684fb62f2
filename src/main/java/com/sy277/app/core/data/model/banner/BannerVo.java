package com.sy277.app.core.data.model.banner;

import com.sy277.app.core.data.model.jump.AppJumpInfoBean;

/** One banner slide: its picture and where a tap leads. */
public class BannerVo {
    public String pic;
    public AppJumpInfoBean jumpInfo;
}
