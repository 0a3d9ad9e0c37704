/*
 * One festival item: an int id, the two image strings imgurl and prizeImage, a price label, a
 * market pay code and a libGDX Array of FIPrizeModel prizes.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.festival;

import com.badlogic.gdx.utils.Array;

public class FItemModel {
    private int id;
    private String imgurl;
    private String prizeImage;
    /**
     * priceLbl is a string, not a number, so no price arithmetic can be done on it without
     * parsing.
     */
    private String priceLbl;
    private String marketPayCode;
    /**
     * Not initialized, so getPrizes returns null until setPrizes is called, unlike
     * FestivalModel.items, which starts as an empty Array. Check for null before iterating.
     */
    private Array<FIPrizeModel> prizes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPrizeImage() {
        return prizeImage;
    }

    public void setPrizeImage(String prizeImage) {
        this.prizeImage = prizeImage;
    }

    public String getPriceLbl() {
        return priceLbl;
    }

    public void setPriceLbl(String priceLbl) {
        this.priceLbl = priceLbl;
    }

    public String getMarketPayCode() {
        return marketPayCode;
    }

    public void setMarketPayCode(String marketPayCode) {
        this.marketPayCode = marketPayCode;
    }

    public Array<FIPrizeModel> getPrizes() {
        return prizes;
    }

    public void setPrizes(Array<FIPrizeModel> prizes) {
        this.prizes = prizes;
    }
}
