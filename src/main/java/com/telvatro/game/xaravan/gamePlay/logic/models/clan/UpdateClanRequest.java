/*
 * Extends the clan-creation request with a clan id and builds itself by copying the creation
 * fields from an existing request.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class UpdateClanRequest extends CreateClanRequest {

    private Integer id;

    /**
     * Copies seven fields from createRequest, some through getters and some by direct field
     * access. id is not copied and stays null until setId is called, and a null createRequest
     * throws NullPointerException.
     */
    public UpdateClanRequest(CreateClanRequest createRequest) {
        super();
        this.name = createRequest.getName();
        this.description = createRequest.getDescription();
        this.type = createRequest.getType();
        this.badge = createRequest.getBadge();
        this.location = createRequest.location;
        this.minimumCup = createRequest.minimumCup;
        this.warFrequency = createRequest.warFrequency;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
