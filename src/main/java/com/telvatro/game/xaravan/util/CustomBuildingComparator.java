package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Comparator;

// isometric depth: what stands higher on the screen is further away and is drawn first
public class CustomBuildingComparator implements Comparator<Actor> {
    @Override
    public int compare(Actor o1, Actor o2) {
        return Float.compare(o2.getY(), o1.getY());
    }
}
