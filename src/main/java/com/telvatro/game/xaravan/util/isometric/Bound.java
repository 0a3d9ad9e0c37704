/*
 * Plain rectangle, origin plus width and height, filled by getTargetInfo.
 */
package com.telvatro.game.xaravan.util.isometric;

public class Bound {
    public float x;
    public float y;
    public float w;
    public float h;
}
