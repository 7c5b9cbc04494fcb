/*
 * Holds the banner configuration parsed from a JSON object. load() replaces the state with the
 * "bannerInfo" array entries, or, only when that array is missing or empty, with the single
 * "pointInfo" object. getBannerImageUrls() then lists the picture URLs of the parsed banners, or
 * the fallback banner's URL when the list is empty.
 */
package com.game.guess.message.adv;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.game.guess.message.Banner;

/**
 * banner配置
 */
public class AdvBannerList {
    /**
     * 告示栏
     */
    private final List<Banner> banners = new LinkedList<>();

    /**
     * Fallback banner from "pointInfo"; set only when "bannerInfo" had no entries at all.
     */
    private Banner pointBanner;

    /**
     * banner图片地址
     */
    public List<String> getBannerImageUrls() {
        // A new list is built on each call, so callers can change it without touching the stored
        // banners.
        List<String> banners = new LinkedList<>();
        final int bannerCount = this.banners.size();
        if (bannerCount > 0) {
            for (int i = 0; i < bannerCount; ++i) {
                banners.add(this.banners.get(i).getPicUrl());
            }
        } else if (pointBanner != null) {
            banners.add(pointBanner.getPicUrl());
        }
        return banners;
    }

    public void load(JSONObject data) {
        // State is reset first, so a null object leaves an empty configuration rather than stale
        // entries.
        banners.clear();
        pointBanner = null;
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("bannerInfo");
        final int bannerCount = array == null ? 0 : array.length();
        // The branch is chosen on the array length, not on the parse results. If every entry fails
        // to parse, banners stays empty and "pointInfo" is still not read.
        if (bannerCount > 0) {
            for (int i = 0; i < bannerCount; ++i) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    Banner ad;
                    try {
                        ad = new Banner(jo);
                    } catch (JSONException e) {
                        // A malformed entry is skipped, and the remaining entries keep their
                        // order.
                        continue;
                    }
                    banners.add(ad);
                }
            }
        } else {
            JSONObject jo = data.optJSONObject("pointInfo");
            if (jo != null) {
                try {
                    pointBanner = new Banner(jo);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }
}
