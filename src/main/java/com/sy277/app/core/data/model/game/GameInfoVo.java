package com.sy277.app.core.data.model.game;

import com.sy277.app.db.ApkInfo;
import com.sy277.app1.model.main.recommend.CouponInfoVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A game, as the lists and the detail page receive it. The fields are the JSON keys.
 */
public class GameInfoVo {
    public int gameid;
    public int game_type;
    public String gamename_a;
    public String gamename_b;
    public String gameicon;
    public String gameicon2;
    public String genre_str;
    public String game_summary;
    public String game_description;
    public String client_size;
    public int is_free;
    public int game_accelerator;
    public int if_newest;
    public int hot_num;
    public int play_count;
    public int question_count;
    public int answer_count;
    public String playCountStr;
    /** The discount rate, 0.5 for 50% (shown as 5折); 0 or 1 for none. */
    public float discount;
    public int show_discount;
    public int hide_discount_label;
    public List<String> game_labels;
    public int apply_coupon01;
    public int benefit_coin_coefficient;
    public List<CouponInfoVo> coupon_list;
    public List<CardlistBean> cardlist;
    public String coupon_amount;
    public String gameinfo_page;
    public String game_cloud_code_4;
    public int is_cloud;
    public Integer reserve_status;
    public int is_favorite;
    public String video_url;
    public String video_cover;
    public List<String> screenshot;
    public List<ServerListBean> serverlist;
    public String client_package_name;
    public ClientExtendInfo client_extendinfo;
    public String game_download_url;
    public String game_download_error;
    public int is_deny;
    public int is_ios_only;
    /** The flash sale: its kind (2 to 5), its rate, and its end in epoch seconds. */
    public int flash_type;
    public float flash_discount;
    public long flash_endtime;
    /** The game's activities and news. */
    public List<NewslistBean> newslist;
    /** The launch notice. */
    public String online_text;
    /** More games of the same developer. */
    public List<GameInfoVo> cp_list;
    /** Games the player may also like. */
    public List<GameInfoVo> like_list;

    /** The APK to be kept in the APK-info store; null for a game without an APK (H5, no package). */
    public ApkInfo toApkInfo() {
        if (game_type == 3 || client_package_name == null || client_package_name.isEmpty()) {
            return null;
        }
        return new ApkInfo(gameid, client_package_name, gamename_a, gameicon, game_download_url);
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isApplyCoupon01() {
        return apply_coupon01 == 1;
    }

    public int getBenefitCoinCoefficient() {
        return benefit_coin_coefficient;
    }

    public boolean isWelfareCoinCanUse() {
        return benefit_coin_coefficient > 0;
    }

    public boolean isCloudGame() {
        return is_cloud == 1;
    }

    public boolean isIOSGameOnly() {
        return is_ios_only == 1;
    }

    /** Players in units of ten thousand (万), one decimal at most. */
    public String getPlayNum() {
        return new BigDecimal(play_count).divide(new BigDecimal(10000), 1, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public boolean isDiscounted() {
        return discount > 0 && discount < 1;
    }

    /** The discount as its number of tenths: 0.5 gives "5", 0.15 gives "1.5". */
    public String discountStrWithoutZhe() {
        return new BigDecimal(Float.toString(discount)).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString();
    }

    /** The text of the discount badge: "5折" for a shown discount, else empty. */
    public String shouldShowDiscount() {
        return show_discount == 1 && isDiscounted() ? discountStrWithoutZhe() + "折" : "";
    }

    public List<String> itemLabels() {
        return game_labels;
    }

    /** The labels, led by the discount label "zk_<tenths>" when the game is discounted. */
    public List<String> itemLabelsWithDiscount() {
        List<String> labels = new ArrayList<>();
        if (isDiscounted()) {
            labels.add("zk_" + discountStrWithoutZhe());
        }
        if (game_labels != null) {
            labels.addAll(game_labels);
        }
        return labels;
    }

    public static class ServerListBean {
        /** Epoch seconds, as text. */
        public String begintime;
        public String servername;
    }

    public static class CardlistBean {
        public int cardid;
        public String cardname;
    }

    public static class NewslistBean {
        public String title;
        public String pic;
        public String url;
    }

    public static class ClientExtendInfo {
        public String orientation;
    }
}
