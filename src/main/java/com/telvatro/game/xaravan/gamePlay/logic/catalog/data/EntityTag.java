/*
 * Links an entity code to a tag name; both are object references, so either stays null until its
 * setter runs.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityTag {
    Integer entityCode;
    String tagName;

    public Integer getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(Integer entityCode) {
        this.entityCode = entityCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
