/*
 * One festival: its FestivalEnum type, an image string, an end value kept as a string, and a
 * libGDX Array of FItemModel items.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.festival;

import com.badlogic.gdx.utils.Array;

public class FestivalModel {
    private FestivalEnum type;
    private String imgurl;
    private String end;
    /**
     * Starts as an empty Array, so getItems is non-null unless setItems(null) is called. The
     * getter returns this same Array.
     */
    private Array<FItemModel> items = new Array<>();

    public FestivalEnum getType() {
        return type;
    }

    public void setType(FestivalEnum type) {
        this.type = type;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public Array<FItemModel> getItems() {
        return items;
    }

    public void setItems(Array<FItemModel> items) {
        this.items = items;
    }
}
