package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * ویژگی سربازها برای الگو دهی بهتر
 */
public enum TroopEnum {
    /**
     * Declaration order fixes the ordinals, so add new kinds at the end to keep existing ordinals.
     */
    AirTroop,         //افرادی که پرواز میکنند
    GroundTroop,     //افرادی که روی زمین مانور میدهند
    HeavyTroop
}
