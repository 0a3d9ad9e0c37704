/*
 * A unit of work that a caller runs later through run().
 */
package com.telvatro.tool;

public abstract class LoadTask {
    public abstract void run();
}
