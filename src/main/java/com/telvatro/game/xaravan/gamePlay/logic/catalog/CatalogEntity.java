package com.telvatro.game.xaravan.gamePlay.logic.catalog;

// type of GameCatalog's unused field "list"; nothing reads or fills it
public class CatalogEntity {
}
