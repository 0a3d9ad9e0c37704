/*
 * Holds the attacking side of a battle, including troops, cards, heroes and the attacker's profile
 * data. AttackShabikhonScreen fills it through the setters in initAttackerModel. The three
 * CharacterSupport maps start empty and nothing in this class adds to them.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttackerModel {
    /**
     * Elder and king stay null when the source data holds none. Like troops and cards, they are
     * public and are also reachable through getters.
     */
    public Troop elder;
    public Troop king;
    private List<Troop> heros;
    /**
     * Troops are keyed by entity type; cards are keyed by card id.
     */
    public IntMap<Troop> troops;
    public IntMap<Troop> cards;
    private Array<ClanTroop> clanSoldier;
    private Resources resource;
    private String badge;
    private Integer thLvl;
    private UserInfo userInfo;
    /**
     * These map references are final, but their contents can change. Each map links an Integer key
     * to a list of CharacterSupport.
     */
    public final Map<Integer , List<CharacterSupport>> attackerFavoriteMap = new HashMap<Integer, List<CharacterSupport>>();
    public final Map<Integer , List<CharacterSupport>> attackerFavoriteInnerMap =  new HashMap<Integer, List<CharacterSupport>>();
    public final Map<Integer , List<CharacterSupport>> attackerTargetMap = new HashMap<Integer, List<CharacterSupport>>();
  
    public Troop getElder() {
        return elder;
    }

    public void setElder(Troop elder) {
        this.elder = elder;
    }

    public Troop getKing() {
        return king;
    }

    public void setKing(Troop king) {
        this.king = king;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Resources getResource() {
        return resource;
    }

    public void setResource(Resources resource) {
        this.resource = resource;
    }

    public IntMap<Troop> getTroops() {
        return troops;
    }

    public void setTroops(IntMap<Troop> troops) {
        this.troops = troops;
    }

    public IntMap<Troop> getCards() {
        return cards;
    }

    public void setCards(IntMap<Troop> cards) {
        this.cards = cards;
    }

    public Integer getThLvl() {
        return thLvl;
    }

    public void setThLvl(Integer thLvl) {
        this.thLvl = thLvl;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setClanSoldier(Array<ClanTroop> clanSoldier) {this.clanSoldier = clanSoldier;}

    public Array<ClanTroop> getClanSoldier() {return clanSoldier;}

    public void setHeros(List<Troop> heros) {
        this.heros = heros;
    }

    public List<Troop> getHeros() {
        return heros;
    }
}
