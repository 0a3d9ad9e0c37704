/*
 * Pairs a target string with an event string as a value object whose equality and hash depend on
 * both fields, so instances built from the same pair match as map keys or set members; either
 * field may be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * نشان دهنده ی زنجیره ی دستاورد یک رویداد خاص است
 */
public class AchievementGroup {
    private String target;
    private String event;

    public AchievementGroup(String target, String event) {
        this.target = target;
        this.event = event;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AchievementGroup that = (AchievementGroup) o;

        // Null-safe comparison: two null targets count as equal, while a null against a non-null
        // target never does.
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        return event != null ? event.equals(that.event) : that.event == null;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so an instance with both fields null hashes to 31*0+0 = 0.
        // The setters change hashed fields, so an instance must not be changed while it is stored
        // in a hash-based collection.
        int result = target != null ? target.hashCode() : 0;
        result = 31 * result + (event != null ? event.hashCode() : 0);
        return result;
    }
}
