/*
 * Root of the hot-loan response, which Gson fills through the private fields: a banner list, a
 * product list and the values that decide whether a notice is shown. Any list or string missing
 * from the JSON stays null, so readers must check before use.
 */
package com.garmevia.app.bean;

import java.util.List;

public class HotBean {
    private List<BannerBean> bannerList;
    private List<ProductBean> hotList;
    /**
     * 为“1”时显示提示信息 showTipsInfo
     */
    private String showTips;
    private String showTipsInfo;
    /**
     * 不显示提示信息的应用包名
     */
    private String exceptPkg;

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public List<ProductBean> getHotList() {
        return hotList;
    }

    public String getShowTips() {
        return showTips;
    }

    public String getShowTipsInfo() {
        return showTipsInfo;
    }

    public String getExceptPkg() {
        return exceptPkg;
    }
}
