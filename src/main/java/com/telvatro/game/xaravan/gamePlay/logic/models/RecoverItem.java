package com.telvatro.game.xaravan.gamePlay.logic.models;

// an entity to recover, and to what percent
public class RecoverItem extends EntityStateData {
}
