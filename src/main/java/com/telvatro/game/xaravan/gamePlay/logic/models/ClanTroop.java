/*
 * Adds a nullable id and a map of named integer attributes to what ClanDonates holds.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonates;

import java.util.HashMap;

// a troop donated by the clan
public class ClanTroop extends ClanDonates {
    private Long id;
    /**
     * Starts empty rather than null, so getAttribute works before any setAttribute call;
     * setAttribute replaces the map itself.
     */
    private HashMap<String, Integer> attribute = new HashMap<String, Integer>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public HashMap<String, Integer> getAttribute() {
        return attribute;
    }

    public void setAttribute(HashMap<String, Integer> attribute) {
        this.attribute = attribute;
    }
}
