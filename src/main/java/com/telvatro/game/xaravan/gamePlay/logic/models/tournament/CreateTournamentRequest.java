/*
 * A SessionRequest carrying the settings of a new tournament: name, description, type, the
 * limitTH, join cost and duration numbers, and a libGDX Array of CampDefence soldiers. It only
 * holds values; nothing here checks them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class CreateTournamentRequest extends SessionRequest {
    private String name;
    private String desc;
    private String type;
    /**
     * The three int settings are primitives, so an unset one reads as 0 rather than null.
     */
    private int limitTH;
    private int joinCost;
    private int limitDuration;
    /**
     * soldiers is null until set; the setter stores the given Array itself, so later changes to
     * that Array show here too.
     */
    private Array<CampDefence> soldiers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLimitTH() {
        return limitTH;
    }

    public void setLimitTH(int limitTH) {
        this.limitTH = limitTH;
    }

    public int getJoinCost() {
        return joinCost;
    }

    public void setJoinCost(int joinCost) {
        this.joinCost = joinCost;
    }

    public int getLimitDuration() {
        return limitDuration;
    }

    public void setLimitDuration(int limitDuration) {
        this.limitDuration = limitDuration;
    }

    public Array<CampDefence> getSoldiers() {
        return soldiers;
    }

    public void setSoldiers(Array<CampDefence> soldiers) {
        this.soldiers = soldiers;
    }
}
