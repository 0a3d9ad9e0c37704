/*
 * One news item: an int id plus caption, description, imgurl and url strings, each stored as it is
 * given. It sits in the clan package but holds no clan field, and its id reads 0 when unset.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class NewsModel {
    private int id;
    private String caption;
    private String description;
    private String imgurl;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
