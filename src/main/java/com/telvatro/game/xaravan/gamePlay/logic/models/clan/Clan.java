/*
 * One clan's data: id, name, badge, member type, last request date, cup count, type, member count,
 * description, location, minimum cup and war frequency. Boxed and reference fields may be null,
 * while memberCount and minimumCup are ints. clear() returns every field to the value a new Clan
 * starts with. type and warFrequency are held as strings here, whereas CreateClanRequest uses the
 * ClanType and ClanWarFrequency enums for them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class Clan {
    private Integer id;
    private String name;
    private String badge;
    /**
     * An Integer, so it can be null, as it is after clear(). ClanInfoResponse.Member uses a
     * primitive int for its memberType.
     */
    private Integer memberType;
    /**
     * Kept as a string; nothing in this class parses or compares it.
     */
    private String lastRequestDate;
    private Integer cup;
    private String type;
    private int memberCount;
    private String description;
    private String location;
    private int minimumCup;
    private String warFrequency;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public String getLastRequestDate() {
        return lastRequestDate;
    }

    public void setLastRequestDate(String lastRequestDate) {
        this.lastRequestDate = lastRequestDate;
    }

    public Integer getCup() {
        return cup;
    }

    public void setCup(Integer cup) {
        this.cup = cup;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMinimumCup() {
        return minimumCup;
    }

    public void setMinimumCup(int minimumCup) {
        this.minimumCup = minimumCup;
    }

    public String getWarFrequency() {
        return warFrequency;
    }

    public void setWarFrequency(String warFrequency) {
        this.warFrequency = warFrequency;
    }

    // the user left the clan: nothing of it stays
    public void clear() {
        // Boxed and reference fields go to null, and the two ints, which cannot be null, go back
        // to 0. A cleared Clan therefore matches a new one field for field, so reading memberCount
        // after clear gives 0 rather than a stale count.
        id = null;
        name = null;
        badge = null;
        memberType = null;
        lastRequestDate = null;
        cup = null;
        type = null;
        memberCount = 0;
        description = null;
        location = null;
        minimumCup = 0;
        warFrequency = null;
    }
}
