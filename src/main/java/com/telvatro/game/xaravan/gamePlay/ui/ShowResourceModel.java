/*
 * Plain holder for one resource display: label text, a scene2d Group used as the icon, and a
 * Vector2 position. The setters keep the given references without copying them.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ShowResourceModel {
    String text;
    private Group icon;
    private Vector2 position;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Group getIcon() {
        return icon;
    }

    public void setIcon(Group icon) {
        this.icon = icon;
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position) {
        this.position = position;
    }
}
