/*
 * Wraps a BaseEntity as a building with targeting data. It reads the target kind and favorite tag
 * from the GameCatalog once at construction and resolves that tag to a list of entity type ids.
 * Reads and writes of the level go straight to the wrapped entity.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;

import java.util.ArrayList;
import java.util.List;

public class Tower extends Building {

    private BaseEntity entity;

    private EntityAttackType target;
    private String favorite;

    private List<Integer> favoriteList;

    public Tower(BaseEntity entity) {
        super(entity);
        this.entity = entity;
        // The entity's type must have an entry in the catalog's entity map; otherwise entityData
        // is null and the next line throws.
        EntityData entityData = GameCatalog.getInstance().getEntityType().get(this.entity.getType());
        target = entityData.getTarget();
        favorite = entityData.getFavorite();

        favoriteList = GameCatalog.getInstance().getTagToEntity().get(favorite);

        // A favorite tag with no mapping gets an empty list, so callers can iterate the result
        // without a null check.
        if (favoriteList == null) {
            favoriteList = new ArrayList<Integer>();
        }
    }

    @Override
    public Integer getLevel() {
        return entity.getLevel();
    }

    @Override
    public void setLevel(Integer level) {
        this.entity.setLevel(level);
    }

    public EntityAttackType getTarget() {
        return target;
    }

    public void setTarget(EntityAttackType target) {
        this.target = target;
    }

    public String getFavorite() {
        return favorite;
    }

    /**
     * Changing the favorite tag does not recompute favoriteList, so the two stay consistent only
     * if both are set.
     */
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public List<Integer> getFavoriteTypeList() {
        return favoriteList;
    }

    public void setFavoriteList(List<Integer> favoriteList) {
        this.favoriteList = favoriteList;
    }
}
