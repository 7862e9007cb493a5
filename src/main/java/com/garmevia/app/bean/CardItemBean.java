/*
 * Holds one card entry read from the card response: picture, title, link and a count, all kept as
 * read-only strings.
 */
package com.garmevia.app.bean;

public class CardItemBean {
    private String pic;
    private String title;
    private String url;
    private String num;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getNum() {
        return num;
    }
}
