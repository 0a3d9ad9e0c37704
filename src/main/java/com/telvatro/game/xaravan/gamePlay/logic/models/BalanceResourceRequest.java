/*
 * Session request naming a source resource and a target resource by string, along with an int
 * value. The strings are stored as given, and value defaults to 0 with no sign check.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class BalanceResourceRequest extends SessionRequest {
    String resource;
    String toResource;
    int value;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getToResource() {
        return toResource;
    }

    public void setToResource(String toResource) {
        this.toResource = toResource;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
