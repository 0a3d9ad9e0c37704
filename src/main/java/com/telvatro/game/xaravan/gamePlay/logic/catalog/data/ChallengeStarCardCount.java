package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

// element of the catalog's optional "chalStarCards"; no code in the tree reads its fields
public class ChallengeStarCardCount {
}
