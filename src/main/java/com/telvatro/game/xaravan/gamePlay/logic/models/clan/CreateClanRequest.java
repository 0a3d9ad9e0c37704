/*
 * Session request with the data for creating a clan: name, description, ClanType, badge, location,
 * minimum cup and ClanWarFrequency.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class CreateClanRequest extends SessionRequest {
    /**
     * The fields are protected rather than private, so subclasses can read and write them directly
     * without going through the setters.
     */
    protected String name;
    protected String description;
    protected ClanType type;
    protected String badge;
    protected String location;
    /**
     * An int, so it reads 0 if the client never sets it. type and warFrequency are enums here,
     * while Clan stores the same two values as strings.
     */
    protected int minimumCup;
    protected ClanWarFrequency warFrequency;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ClanType getType() {
        return type;
    }

    public void setType(ClanType type) {
        this.type = type;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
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

    public ClanWarFrequency getWarFrequency() {
        return warFrequency;
    }

    public void setWarFrequency(ClanWarFrequency warFrequency) {
        this.warFrequency = warFrequency;
    }
}
