/*
 * Returns one clan together with its members: the Clan record and a list of Member entries.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import java.util.ArrayList;
import java.util.List;

public class ClanInfoResponse {
    private Clan clan;
    /**
     * Starts as an empty list, so getMembers returns a list rather than null unless
     * setMembers(null) is called. The getter hands out this same list, so changes made through it
     * change the response.
     */
    private List<Member> members = new ArrayList<>();

    public Clan getClan() {
        return clan;
    }

    public void setClan(Clan clan) {
        this.clan = clan;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    // one member of the clan; memberType holds a ClanMemberType value (1..4)
    public static class Member {
        private Long userId;
        private String nikName;
        private int memberType;
        /**
         * An Integer, so it can be null, while memberType is an int that reads 0 if unset.
         */
        private Integer cup;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getNikName() {
            return nikName;
        }

        public void setNikName(String nikName) {
            this.nikName = nikName;
        }

        public int getMemberType() {
            return memberType;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        public Integer getCup() {
            return cup;
        }

        public void setCup(Integer cup) {
            this.cup = cup;
        }
    }
}
