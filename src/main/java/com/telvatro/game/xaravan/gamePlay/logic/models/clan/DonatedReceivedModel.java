/*
 * Pairs a donator string with a concrete ArrayList of ClanDonates. The getter returns the stored
 * list itself, so changes made by callers affect this object.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import java.util.ArrayList;

public class DonatedReceivedModel {

    private String donator;
    private ArrayList<ClanDonates> donated;

    public String getDonator() {
        return donator;
    }

    public void setDonator(String donator) {
        this.donator = donator;
    }

    public ArrayList<ClanDonates> getDonated() {
        return donated;
    }

    public void setDonated(ArrayList<ClanDonates> donated) {
        this.donated = donated;
    }
}
