/*
 * Plain data holder for one building in edit mode, with no logic of its own. EditModeGroundActor
 * stacks bg under img, pulses bg as the selection highlight, checks type against area rules, uses
 * cellSpace as the side of a square footprint, and uses id as the key in its maps.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class EditModeModel {
    private Image bg;
    private Image img;
    private int level;
    private int type;
    private int cellSpace;
    /**
     * Boxed; EditModeGroundActor unboxes it when it stores or compares ids, so it must be set
     * before the model is added.
     */
    private Long id;
    private boolean onGround;
    private boolean selected;

    public void setBg(Image bg) {
        this.bg = bg;
    }

    public void setImg(Image img) {
        this.img = img;
    }

    public Image getBg() {
        return bg;
    }

    public Image getImg() {
        return img;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setCellSpace(int cellSpace) {
        this.cellSpace = cellSpace;
    }

    public int getCellSpace() {
        return cellSpace;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
