package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * مشخص کننده ی سطح مورد نیاز یک موجودیت به عنوان پیش نیاز ارتقا
 */
public class UpgradeRequirement {
    //کد موجودیت
    private int entityType;
    //سطح موجودیت
    private int entityLvl;

    /**
     * This is the only constructor, so both the code and the level must be supplied when the
     * object is created.
     */
    public UpgradeRequirement(int entityType, int entityLvl) {
        this.entityType = entityType;
        this.entityLvl = entityLvl;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getEntityLvl() {
        return entityLvl;
    }

    public void setEntityLvl(int entityLvl) {
        this.entityLvl = entityLvl;
    }
}
