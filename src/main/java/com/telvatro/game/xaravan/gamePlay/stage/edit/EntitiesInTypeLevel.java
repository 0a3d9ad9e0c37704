/*
 * An immutable key pairing a type with a level, with value-based equals and hashCode so it can
 * serve as a key in hash maps and sets.
 */
package com.telvatro.game.xaravan.gamePlay.stage.edit;

public class EntitiesInTypeLevel {
    private final int type;
    private final int level;

    public EntitiesInTypeLevel(int type, int level) {
        this.type = type;
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntitiesInTypeLevel that = (EntitiesInTypeLevel) o;

        if (type != that.type) return false;
        return level == that.level;
    }

    /**
     * Combines both fields in the usual 31-multiplier way: type 2 and level 3 give 31 × 2 + 3 =
     * 65.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + level;
        return result;
    }
}
