/*
 * Lists a user's ad statuses: view, use and unuse.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

public enum AdUserStatus {
    view,
    use,
    unuse
}
