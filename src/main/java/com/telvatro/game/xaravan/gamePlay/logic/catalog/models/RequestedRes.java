/*
 * Pairs a ResourceType with a boxed Integer amount. Two instances are equal when they have the
 * same type and equal amounts, with null matching null for each.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;

public class RequestedRes {
    ResourceType resourceType;
    /**
     * The amount is boxed, so it may be null. Unboxing a null from getResourceValue into an int
     * throws NullPointerException.
     */
    Integer ResourceValue;

    public RequestedRes(ResourceType resourceType, Integer resourceValue) {
        this.resourceType = resourceType;
        ResourceValue = resourceValue;
    }

    public RequestedRes() {
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getResourceValue() {
        return ResourceValue;
    }

    public void setResourceValue(Integer resourceValue) {
        ResourceValue = resourceValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestedRes that = (RequestedRes) o;

        // Compares the types by reference (==), not with equals.
        if (resourceType != that.resourceType) return false;
        return ResourceValue != null ? ResourceValue.equals(that.ResourceValue) : that.ResourceValue == null;
    }

    @Override
    public int hashCode() {
        // A null type or a null amount adds 0 to the hash.
        int result = resourceType != null ? resourceType.hashCode() : 0;
        result = 31 * result + (ResourceValue != null ? ResourceValue.hashCode() : 0);
        return result;
    }
}
