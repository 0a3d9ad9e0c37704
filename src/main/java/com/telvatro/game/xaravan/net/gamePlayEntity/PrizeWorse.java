/*
 * Five resource amounts with getters only. Equality and hashing compare all five amounts by value,
 * so two instances with the same counts act as one key in hash-based collections.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

public class PrizeWorse {
    private int wool;
    private int skin;
    private int salt;
    private int diamond;
    private int gold;

    public int getWool() {
        return wool;
    }

    public int getSkin() {
        return skin;
    }

    public int getSalt() {
        return salt;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getGold() {
        return gold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes an instance of a subclass never equal to a PrizeWorse,
        // even with identical amounts.
        if (o == null || getClass() != o.getClass()) return false;

        PrizeWorse that = (PrizeWorse) o;

        return wool == that.wool && skin == that.skin && salt == that.salt && diamond == that.diamond && gold == that.gold;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order with the factor 31. For example, wool 1 and every other field
        // 0 gives 1, 31, 961, 29791, 923521.
        int result = wool;
        result = 31 * result + skin;
        result = 31 * result + salt;
        result = 31 * result + diamond;
        result = 31 * result + gold;
        return result;
    }
}
