/*
 * Names three move-mode events: ADD, REMOVE and SELECT.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

public enum MoveModeEventEnum {
    ADD,
    REMOVE,
    SELECT
}
