package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * ویژگی برای مشخص کردن نوع ارتقاع
 */
public enum Attribute {
    /**
     * Constant names are lowercase, so valueOf lookups must use this exact case.
     */
    power,              //قدرت
    speed,
    array,
    strength,           //استحکام
    capacity,           //نگهداشت منابع

    total,
    stealingCapacity    //سربازهایی که قابلیت دزدیدن منابع را دارند
}
