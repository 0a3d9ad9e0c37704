/*
 * Data record for one timed in-progress action: an id, a numeric type code, start and end dates
 * kept as raw strings, and a free-form attribute string. The getters and setters do no parsing or
 * validation.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

public class InProgressEntity {
    /**
     * id is a boxed Long and stays null until set, while inProgressType defaults to 0, which is
     * none of the listed codes.
     */
    private Long id;
    private int inProgressType;//1 remove prize, 2 build, 3 upgrade, 4 recover
    private String startDate;
    private String endDate;
    private String attribute;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getInProgressType() {
        return inProgressType;
    }

    public void setInProgressType(int inProgressType) {
        this.inProgressType = inProgressType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
