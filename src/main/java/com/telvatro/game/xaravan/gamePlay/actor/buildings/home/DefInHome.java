package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

// Marker interface.
public interface DefInHome {
}
