/*
 * Mutable integer grid coordinate (i, j) with copy, in-place add and fill operations. addWith and
 * fillWith change this object and return it for chaining, so call cpy first to keep the original.
 * equals and hashCode use the current i and j, so mutating a key already stored in a hash map
 * changes its hash.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.math.MathUtils;

public class Position {
    public Integer i;
    public Integer j;

    /**
     * Leaves i and j null; getI, getJ, equals, hashCode, toString output and addWith then throw or
     * print null until both are set.
     */
    public Position() {

    }

    public Position(Position position) {
        i = position.i;
        j = position.j;
    }

    public Position(int i, int j) {
        this.i = i;
        this.j = j;
    }

    /**
     * Prints as i then j with a comma and no space, for example 3,4.
     */
    @Override
    public String toString() {
        return i + "," + j;
    }

    /**
     * Floors each float, so (2.7f, -0.3f) becomes (2, -1).
     */
    public Position(float x, float y) {
        i = MathUtils.floor(x);
        j = MathUtils.floor(y);
    }

    public int getI() {
        return i;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    public int getJ() {
        return j;
    }

    public void setJ(Integer j) {
        this.j = j;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Position position = (Position) o;

        if (!i.equals(position.i)) return false;
        if (!j.equals(position.j)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = i;
        result = 31 * result + j;
        return result;
    }

    public Position addWith(int i, int j) {
        this.i += i;
        this.j += j;
        return this;
    }

    /**
     * Passing this object doubles both coordinates, because the values are read before either is
     * updated.
     */
    public Position addWith(Position toAdd) {
        return addWith(toAdd.i, toAdd.j);
    }

    public Position cpy() {
        return new Position(this);
    }

    public Position fillWith(int i, int j) {
        this.i = i;
        this.j = j;
        return this;
    }

    public Position fillWith(Position position) {
        return fillWith(position.i, position.j);
    }

}
