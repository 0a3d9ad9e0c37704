/*
 * Two kinds of progress bar: PERCENTAGE and TIMING.
 */
package com.telvatro.game.xaravan.util.ui;

public enum  ProgressBarType {

    PERCENTAGE,
    TIMING
}
