/*
 * Root of the card response, which Gson fills through the private fields: a banner list, a card
 * list and the values that decide whether a notice is shown. Any list or string missing from the
 * JSON stays null, so readers must check before use.
 */
package com.garmevia.app.bean;

import java.util.List;

public class CardMainBean {
    private List<BannerBean> bannerList;
    private List<CardItemBean> cardList;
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

    public List<CardItemBean> getCardList() {
        return cardList;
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
