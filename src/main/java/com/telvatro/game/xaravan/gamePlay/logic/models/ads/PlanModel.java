/*
 * Short view of one ad plan: its Long id, its AdType and an AdUserStatus. All three are references
 * and stay null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

public class PlanModel {
    private Long id;
    private AdType type;
    private AdUserStatus status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public AdUserStatus getStatus() {
        return status;
    }

    public void setStatus(AdUserStatus status) {
        this.status = status;
    }
}
