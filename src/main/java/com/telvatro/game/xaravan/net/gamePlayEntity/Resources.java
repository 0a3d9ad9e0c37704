/*
 * Holds resource totals and storage capacities and updates them from gdx-ai telegrams. Calling
 * registerTelegraph subscribes this instance to the shared MessageManager. After that, each
 * dispatched telegram with a listed code reaches handleMessage, which reads the Integer in
 * extraInfo and, depending on the code, either adds it to a running total or overwrites a
 * capacity. The getters and setters work on the same fields, so values set by hand and values
 * changed by messages share one state. unregisterTelegraph must be called with the same codes when
 * the instance is no longer wanted, or the manager keeps dispatching to it.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;

public class Resources implements Telegraph {
    /**
     * Capacities start at 0 and are only ever replaced, never added to; nothing here checks the
     * current amounts against them.
     */
    Integer capacity_food = 0;
    Integer capacity_wood = 0;
    Integer capacity_stone = 0;
    Integer capacity_iron = 0;
    Integer capacity_exir = 0;
    /**
     * Current amounts start at 0 and move by the signed payload of their message code; a setter
     * that stores null here makes the next matching message throw when the field is unboxed for
     * the addition.
     */
    Integer curval_food = 0;
    Integer curval_wood = 0;
    Integer curval_iron = 0;
    Integer curval_stone = 0;
    Integer curval_exir = 0;
    /**
     * Wool, skin, diamond, gold and salt have no capacity field and change only by addition
     * through codes 60 to 64 or through their setters.
     */
    Integer wool = 0;
    Integer skin = 0;
    Integer diamond = 0;
    Integer gold = 0;
    Integer salt = 0;

    // Message codes 50-64 are handled in handleMessage; 71 and 72 are registered but not handled here
    public void registerTelegraph() {
        // This code list must match the one in unregisterTelegraph, since any code left out there
        // keeps this instance subscribed to it.
        MessageManager.getInstance().addListeners(this,
                60,
                61,
                62,
                63,
                64,
                51,
                50,
                53,
                52,
                54,
                55,
                56,
                57,
                58,
                59,
                71,
                72);
    }

    public void unregisterTelegraph() {
        MessageManager.getInstance().removeListener(this,
                60,
                61,
                62,
                63,
                64,
                51,
                50,
                53,
                52,
                54,
                55,
                56,
                57,
                58,
                59,
                71,
                72);
    }

    public Integer getWool() {
        return wool;
    }

    public void setWool(Integer wool) {
        this.wool = wool;
    }

    public Integer getSkin() {
        return skin;
    }

    public void setSkin(Integer skin) {
        this.skin = skin;
    }

    public Integer getDiamond() {
        return diamond;
    }

    public void setDiamond(Integer diamond) {
        this.diamond = diamond;
    }

    public Integer getGold() {
        return gold;
    }

    public void setGold(Integer gold) {
        this.gold = gold;
    }

    public Integer getSalt() {
        return salt;
    }

    public void setSalt(Integer salt) {
        this.salt = salt;
    }

    public Integer getCapacity_food() {
        return capacity_food;
    }

    public void setCapacity_food(Integer capacity_food) {
        this.capacity_food = capacity_food;
    }

    public Integer getCapacity_wood() {
        return capacity_wood;
    }

    public void setCapacity_wood(Integer capacity_wood) {
        this.capacity_wood = capacity_wood;
    }

    public Integer getCapacity_stone() {
        return capacity_stone;
    }

    public void setCapacity_stone(Integer capacity_stone) {
        this.capacity_stone = capacity_stone;
    }

    public Integer getCapacity_iron() {
        return capacity_iron;
    }

    public void setCapacity_iron(Integer capacity_iron) {
        this.capacity_iron = capacity_iron;
    }

    public Integer getCapacity_exir() {
        return capacity_exir;
    }

    public void setCapacity_exir(Integer capacity_exir) {
        this.capacity_exir = capacity_exir;
    }

    public Integer getCurval_food() {
        return curval_food;
    }

    public void setCurval_food(Integer curval_food) {
        this.curval_food = curval_food;
    }

    public Integer getCurval_wood() {
        return curval_wood;
    }

    public void setCurval_wood(Integer curval_wood) {
        this.curval_wood = curval_wood;
    }

    public Integer getCurval_iron() {
        return curval_iron;
    }

    public void setCurval_iron(Integer curval_iron) {
        this.curval_iron = curval_iron;
    }

    public Integer getCurval_stone() {
        return curval_stone;
    }

    public void setCurval_stone(Integer curval_stone) {
        this.curval_stone = curval_stone;
    }

    public Integer getCurval_exir() {
        return curval_exir;
    }

    public void setCurval_exir(Integer curval_exir) {
        this.curval_exir = curval_exir;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // A telegram without extraInfo changes nothing, yet still returns true like every other
        // path, so the sender always sees the message as handled, even for codes 71 and 72 that no
        // case matches.
        if (msg.extraInfo != null) {
            // Codes pair up per resource but not in one order: food and wood use the even code as
            // an increment and the odd one as capacity (50/51, 52/53), while stone, iron and exir
            // use the even code as capacity and the odd one as increment (54/55, 56/57, 58/59).
            switch (msg.message) {
                case 60:
                    // Every cast assumes extraInfo is an Integer; any other payload type throws
                    // ClassCastException. Example: with wool at 5, a code 60 telegram carrying 3
                    // gives 8, and one carrying -3 gives 2.
                    wool = wool + (Integer) msg.extraInfo;
                    break;
                case 61:
                    skin = skin + (Integer) msg.extraInfo;
                    break;
                case 62:
                    diamond = diamond + (Integer) msg.extraInfo;
                    break;
                case 63:
                    gold = gold + (Integer) msg.extraInfo;
                    break;
                case 64:
                    salt = salt + (Integer) msg.extraInfo;
                    break;
                case 51:
                    // Capacity codes overwrite rather than add: with capacity_food at 100, a code
                    // 51 telegram carrying 150 sets it to 150, not 250.
                    capacity_food = (Integer) msg.extraInfo;
                    break;
                case 50:
                    curval_food = curval_food + (Integer) msg.extraInfo;
                    break;

                case 53:
                    capacity_wood = (Integer) msg.extraInfo;
                    break;

                case 52:
                    curval_wood = curval_wood + (Integer) msg.extraInfo;
                    break;

                case 54:
                    capacity_stone = (Integer) msg.extraInfo;
                    break;

                case 55:
                    curval_stone = curval_stone + (Integer) msg.extraInfo;
                    break;

                case 56:
                    capacity_iron = (Integer) msg.extraInfo;
                    break;

                case 57:
                    curval_iron = curval_iron + (Integer) msg.extraInfo;
                    break;

                case 58:
                    capacity_exir = (Integer) msg.extraInfo;
                    break;

                case 59:
                    curval_exir = curval_exir + (Integer) msg.extraInfo;
                    break;
            }
        }
        return true;
    }
}
