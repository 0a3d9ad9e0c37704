package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

/**
 * AchievementToCheckData refers to these keys. Names mix case and underscores, such as rem_Prize,
 * so lookups by name must match exactly. Each comment gives the type of value kept under that key.
 */
public enum ValueHolderKey {
    //messages from enemy city
    removeCount,// int
    rem_Prize,// int
    allias,// StringBuilder
    airT_Dest, // int
    access, // boolean
    forceT_Dest, // int
    ironLoot, // int
    elixirLoot, // int
    foodLoot, // int
    stoneLoot, // int
    woodLoot, // int

    //messages from player city
    levelup, // int
    wonDef, // int
    sendArmy, // int
    th_Dest, // int
    buy, // int+int+long
    wonAtt, // int
    catapult_Dest, // int
    fireGunTower_Dest, // int
    landsmanBuilding_Dest, // int
    arrowMachine_Dest, // int
    cartTower_Dest, // int
    transporterT_Dest, // int
    wall_Dest // int

}
