package com.telvatro.game.xaravan.gamePlay.logic.models.reply;

// data is a DropTroopDetail (DROP_IN, DROP_OUT) or a DropEffectDetail (DROP_EFFECT)
public class EventModel {
    private AttackEventType eventType;
    private Object data;

    public AttackEventType getEventType() {
        return eventType;
    }

    public void setEventType(AttackEventType eventType) {
        this.eventType = eventType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
