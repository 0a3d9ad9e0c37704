package com.telvatro.game.xaravan.splash.stages;

/**
 * Declares an empty authorization stage class with no members.
 */
public class AuthorizationStage {
}
