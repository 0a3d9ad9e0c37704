/*
 * Holds one advertisement offer for the UI: its id, the user's status with it, a package name,
 * title, description, link, ad type, a prize amount for each resource type and an Image actor.
 * Type and image can only be set here; the rest have getters as well.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdUserStatus;

import java.util.Map;

public class AdModel {
    private long adId;
    /**
     * Null until setStatus is called.
     */
    private AdUserStatus status;
    private String packageName;
    private String title;
    private String desc;
    private String url;
    private AdType type;
    /**
     * Holds the caller's map itself, not a copy.
     */
    private Map<ResourceType, Long> prizes;
    /**
     * A scene2d actor; adding it to a second group removes it from the first, so one model's image
     * shows in only one place at a time.
     */
    private Image image;

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public AdUserStatus getStatus() {
        return status;
    }

    public void setStatus(AdUserStatus status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public Map<ResourceType, Long> getPrizes() {
        return prizes;
    }

    public void setPrizes(Map<ResourceType, Long> prizes) {
        this.prizes = prizes;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
