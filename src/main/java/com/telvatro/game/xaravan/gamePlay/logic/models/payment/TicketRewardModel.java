/*
 * One ticket reward: id, code, the item it refers to by int id and label, its TicketStatus and
 * three dates. UserTicketModel holds the same fields, but its dates are numbers rather than
 * strings.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

public class TicketRewardModel {
    private Long id;
    private String code;
    /**
     * itemId is an int and reads 0 if unset, while id is a Long that can be null.
     */
    private int itemId;
    private String itemLabel;
    private TicketStatus status;
    /**
     * The three dates are strings in whatever form they arrive. Nothing in this class parses or
     * compares them, so ordering tickets by date needs parsing first.
     */
    private String saveDate;
    private String useDate;
    private String expireDate;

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

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
