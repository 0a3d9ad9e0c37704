package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * گروه های خرید کردن یک بازیگر
 */
public enum BuyItemGroup {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering changes both.
     */
    GOLD,
    VILLAGE,
    DEFENCE,      //ساختمان-های دفاعی یا محافظت کننده
    ARMY,         //نظامی و سرباز
    DECORATION    //عوامل تزیینی
}
