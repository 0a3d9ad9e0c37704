/*
 * Full details of one ad plan: its id, AdType, title, description, link, package name, image
 * string and an int nip. PlanModel holds only the id and the type from this list, together with an
 * AdUserStatus.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

public class PlanDetialsResponse {
    private Long id;
    private AdType type;
    private String title;
    private String description;
    /**
     * The link, packageName and image strings are stored as given, with no check on their form.
     */
    private String link;
    private String packageName;
    private String image;
    /**
     * An int, so it reads 0 when it is never set.
     */
    private int nip;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNip() {
        return nip;
    }

    public void setNip(int nip) {
        this.nip = nip;
    }
}
