/*
 * One loan product from the hot-list response, with every field kept as the raw JSON string, so
 * nothing is parsed or converted here. Readers split tags on the vertical bar themselves and check
 * num for emptiness before showing it.
 */
package com.garmevia.app.bean;

public class ProductBean {
    private String logo;
    private String name;
    /**
     * 标签，以“|”分隔
     */
    private String tags;
    private String balance;
    private String rateDesc;
    private String rate;
    private String subTitle;
    private String url;
    /**
     * 申请人数，为空时不显示
     */
    private String num;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getBalance() {
        return balance;
    }

    public String getRateDesc() {
        return rateDesc;
    }

    public String getRate() {
        return rate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getNum() {
        return num;
    }
}
