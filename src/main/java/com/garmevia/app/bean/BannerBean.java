/*
 * Holds one banner's picture address and the link it opens when tapped.
 */
package com.garmevia.app.bean;

public class BannerBean {
    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
