package com.sy277.app1.model.main.recommend;

/**
 * A coupon of a game; status 1 means it can still be claimed.
 */
public class CouponInfoVo {
    public Integer coupon_id;
    public String amount;
    public int status;
}
