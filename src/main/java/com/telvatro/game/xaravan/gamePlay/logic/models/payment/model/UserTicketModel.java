/*
 * A user's ticket with the same fields as TicketRewardModel, but its three dates are numeric
 * values instead of strings. It uses the TicketStatus enum from the payment package.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment.model;

import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TicketStatus;

public class UserTicketModel {
    private Long id;
    private String code;
    private int itemId;
    private String itemLabel;
    private TicketStatus status;
    /**
     * A primitive long, so it is always present and reads 0 if unset, while useDate and expireDate
     * are Long values that can be null.
     */
    private long saveDate;
    /**
     * Check a null useDate or expireDate before unboxing, since using a null Long as a long throws
     * NullPointerException.
     */
    private Long useDate;
    private Long expireDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public void setStatus(TicketStatus status) {
        this.status = status;
    }

    public long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }

    public Long getUseDate() {
        return useDate;
    }

    public void setUseDate(Long useDate) {
        this.useDate = useDate;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }
}
