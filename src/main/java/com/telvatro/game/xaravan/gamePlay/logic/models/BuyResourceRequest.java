/*
 * Session request giving an optional Integer amount for each of nine resources: iron, stone, wood,
 * food and elixir, then wool, skin, salt and diamond. Every field is null until set, which lets a
 * reader tell an omitted resource from an explicit zero.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class BuyResourceRequest extends SessionRequest {
    /**
     * These five are public as well as having accessors, so code can write them directly and
     * bypass the setters; the four on the next line are reachable only through their accessors.
     */
    public Integer iron, stone, wood, food, elixir;
    private Integer wool, skin, salt, diamond;

    public Integer getIron() {
        return iron;
    }

    public void setIron(Integer iron) {
        this.iron = iron;
    }

    public Integer getStone() {
        return stone;
    }

    public void setStone(Integer stone) {
        this.stone = stone;
    }

    public Integer getWood() {
        return wood;
    }

    public void setWood(Integer wood) {
        this.wood = wood;
    }

    public Integer getFood() {
        return food;
    }

    public void setFood(Integer food) {
        this.food = food;
    }

    public Integer getElixir() {
        return elixir;
    }

    public void setElixir(Integer elixir) {
        this.elixir = elixir;
    }

    public void setWool(Integer wool) {
        this.wool = wool;
    }

    public Integer getWool() {
        return wool;
    }

    public void setSkin(Integer skin) {
        this.skin = skin;
    }

    public Integer getSkin() {
        return skin;
    }

    public void setSalt(Integer salt) {
        this.salt = salt;
    }

    public Integer getSalt() {
        return salt;
    }

    public void setDiamond(Integer diamond) {
        this.diamond = diamond;
    }

    public Integer getDiamond() {
        return diamond;
    }
}
