/*
 * Groups integer parameter codes as compile-time constants under nested Shape and Path classes.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

public class ParamName {
    public class Shape {
        public static final int POS_X = 3;
        public static final int BOUND = 2;
    }

    public class Path {
        public static final int PATH_GROUP = 1;
        public static final int PATH = 11;
    }
}
