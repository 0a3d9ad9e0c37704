/*
 * Five facing directions; ArcherActor's tower idle loop picks one by random index.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public enum ArrowEnum {
    down, rightUp, rightDown, right, up;
}
