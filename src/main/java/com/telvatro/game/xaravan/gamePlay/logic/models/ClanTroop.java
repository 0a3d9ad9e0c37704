package com.telvatro.game.xaravan.gamePlay.logic.models;

import java.util.HashMap;

public class ClanTroop {
    private Long id;
    private int soldierType;
    private int soldierLevel;
    private int count;
    private HashMap<String, Integer> attribute = new HashMap<String, Integer>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSoldierType() {
        return soldierType;
    }

    public void setSoldierType(int soldierType) {
        this.soldierType = soldierType;
    }

    public int getSoldierLevel() {
        return soldierLevel;
    }

    public void setSoldierLevel(int soldierLevel) {
        this.soldierLevel = soldierLevel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public HashMap<String, Integer> getAttribute() {
        return attribute;
    }

    public void setAttribute(HashMap<String, Integer> attribute) {
        this.attribute = attribute;
    }
}
