/*
 * Loads texture atlases and textures on demand through one lazily created libGDX AssetManager and
 * counts uses by asset path, so each get adds one use and dispose(String) removes one, unloading
 * at zero. Building and unit atlases are named from an entity type and level, and sprites for a
 * model are cut from the combined atlas using region names built the same way. dispose(type,
 * level) instead unloads a type's atlas outright once no character of that type remains in the
 * current world screen. disposeManager frees everything and drops the singleton so getInstance
 * rebuilds it.
 */
package com.telvatro.game.xaravan.gamePlay;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.ClanHelpTroops;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.MySprite;
import com.telvatro.game.xaravan.util.MyTextureAtlas;
import com.telvatro.game.xaravan.util.MyTextureAtlasLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAsset {

    public static final String combineAssets = "dynamicAssets/combineAssets.pack";
    public static final String cartAssets = "cartAssets/cart.pack";
    private static DynamicAsset instance;
    private AssetManager manager;
    // asset name -> number of current users
    private Map<String, Integer> atlasMap;
    private String typeMarker = "A";
    private String levelMarker = "L";
    private String EXTENSION = ".pack";
    public String PACKAGE = "dynamicAssets/";
    static public final String build = "build";
    static public final String build_b = "build_b";
    public static final String baseCharacters = "baseCharecters.pack";
    TextureLoader.TextureParameter textureParameter;

    /**
     * Builds the singleton with linear-filtered texture parameters on first use and gives it a
     * fresh manager and count map; an instance whose manager is null is also given new ones.
     */
    public static DynamicAsset getInstance() {
        if (instance == null) {
            instance = new DynamicAsset();
            instance.textureParameter = new TextureLoader.TextureParameter();
            instance.textureParameter.minFilter = Texture.TextureFilter.Linear;
            instance.textureParameter.magFilter = Texture.TextureFilter.Linear;

            instance.create();
        } else if (instance.manager == null) {
            instance.create();
        }
        return instance;
    }


    private DynamicAsset() {

    }

    /**
     * Registers the loader for MyTextureAtlas, which every atlas load in this class requests by
     * type, so it must run before any getAtlas call.
     */
    private void create() {
        manager = new AssetManager();
        manager.setLoader(MyTextureAtlas.class, new MyTextureAtlasLoader(manager.getFileHandleResolver()));
        atlasMap = new HashMap<String, Integer>();
    }

    /**
     * Disposing the manager frees every asset it loaded at once, and clearing the counts and the
     * singleton means the next getInstance starts over with empty counts.
     */
    public void disposeManager() {
        if (manager != null) {
            manager.dispose();
            manager = null;
            atlasMap.clear();
            atlasMap = null;
            instance = null;
        }
    }
    public TextureAtlas getAtlas(Model model)
    {
        return getAtlas(model.getType(),model.getLevel());
    }
    public TextureAtlas getAtlas(int type,Integer level)
    {
        String atlasName = getNameString(type,level);
        return getAtlas(atlasName);
    }
    public String getRegionNameString(Model model, String region) {
        return getRegionNameString(model.getType(), model.getLevel(), region);
    }
    /**
     * Prize types keep the given level while others clamp it to at least 1: type 5 at level 0 with
     * region idle gives 5A0Lidle for a prize but 5A1Lidle otherwise.
     */
    public String getRegionNameString(int type, int level, String region) {
        if(GameCatalog.getInstance().isPrize(type))
            return type + typeMarker + level + levelMarker + region;
        else
            return type + typeMarker + Math.max(1,level) + levelMarker + region;
    }
      /**
       * Always clamps the level, so type 12 at level 0 or 1 both give dynamicAssets/12A1L.pack.
       */
      public String getNameString(int type, Integer level) {
        return PACKAGE+type + typeMarker + Math.max(1, level) + levelMarker + EXTENSION;
    }
    public Sprite getSpriteCombine(String region) {
        return getCombineAtlas().createSprite(region);
    }

    public Sprite getSprite(Model model, String region) {
        return getCombineAtlas().createSprite(getRegionNameString(model, region));
    }
    public MySprite getMySprite(Model model, String region) {
        return CommonUtil.createSprites(getCombineAtlas().findRegion(getRegionNameString(model, region)));
    }
    public Sprite getSpriteCharacter(String region)
    {
        return getCharacterAtlas().createSprite(region);
    }
    public Sprite getSpriteCharacterHead(String region)
    {
        return getSpriteCharacter(region +"Head") ;
    }
    public Sprite getSpriteGamePlay(String region)
    {
        return getCombineAtlas().createSprite("gamePlay"+region);
    }
    public Sprite getSprite(int type, Integer level, String region) {
        return getCombineAtlas().createSprite(getRegionNameString(type, level, region));
    }

    /**
     * Only the atlas name given here gets the PACKAGE prefix; combineAssets and cartAssets are
     * already full paths and go to getAtlas unprefixed.
     */
    public Array<Sprite> getSprites(String atlasName, String region) {
        return getAtlas(PACKAGE+atlasName).createSprites(region);
    }
    public Array<? extends Sprite> getMySprites(String atlasName, String region) {
        return CommonUtil.createSprites(getAtlas(PACKAGE+atlasName).findRegions(region));
    }
    public Array<Sprite> getSprites(String region) {
        return getCombineAtlas().createSprites(region);
    }
    public Array<? extends Sprite> getMySprites(String region) {
        return CommonUtil.createSprites(getCombineAtlas().findRegions(region));
    }
    public Array<Sprite> getSprites(Model model, String region) {
        return getCombineAtlas().createSprites(getRegionNameString(model, region));
    }

    public Array<? extends Sprite> getMySprites(Model model, String region) {
        return CommonUtil.createSprites(getCombineAtlas().findRegions(getRegionNameString(model, region)));
    }

    /**
     * Every sprite helper goes through this call, so each sprite request adds one to the combined
     * atlas count even when the atlas is already loaded.
     */
    public TextureAtlas getCombineAtlas() {
        return getAtlas(combineAssets);
    }

    public TextureAtlas getBaseCharactersAtlas() {
        return getAtlas(PACKAGE+baseCharacters);
    }
    public TextureAtlas getCartAtlas() {
        return getAtlas(cartAssets);
    }

    /**
     * Loads synchronously with finishLoadingAsset and counts one more user per call. A known name
     * whose asset the manager no longer holds is loaded again and its count restarts, so a stale
     * count of 3 becomes 1. A first load that throws prints the trace and returns null without
     * recording a count.
     */
    public TextureAtlas getAtlas(String atlasName) {
        TextureAtlas atlas;
        Integer sizeInt = atlasMap.get(atlasName);
        if (sizeInt != null) {
            if (!manager.isLoaded(atlasName)) {
                manager.load(atlasName, MyTextureAtlas.class);
                manager.finishLoadingAsset(atlasName);
                sizeInt = 0;
            }
            atlasMap.put(atlasName, ++sizeInt);
            atlas= manager.get(atlasName);
        } else {
            try {
                manager.load(atlasName, MyTextureAtlas.class);
                manager.finishLoadingAsset(atlasName);
                atlasMap.put(atlasName, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            atlas = manager.get(atlasName);
        }
        return atlas;
    }

    /**
     * Shares the counts with atlases and applies the linear filters from textureParameter; unlike
     * getAtlas it does not reload a counted texture that the manager no longer holds.
     */
    public Texture getTexture(String textureName) {
        Texture texture=null;
        Integer sizeInt = atlasMap.get(textureName);
        if (sizeInt != null) {
            atlasMap.put(textureName, ++sizeInt);
            texture= manager.get(textureName);
        } else {
            try {

                manager.load(textureName, Texture.class,textureParameter);
                manager.finishLoadingAsset(textureName);
                atlasMap.put(textureName, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            texture = manager.get(textureName);
        }
        return texture;
    }


    public void dispose(Model model) {
        dispose(model.getType(), model.getLevel());
    }

    /**
     * Each call releases one use: a count of 2 drops to 1 and the asset stays loaded, while a
     * count of 1 drops to 0, which removes the entry and unloads the asset. Names never counted
     * are ignored.
     */
    public void dispose(String name) {
        Integer sizeInt = atlasMap.get(name);
        if (sizeInt != null) {
            sizeInt--;
            if (sizeInt == 0) {
                atlasMap.remove(name);
                  manager.unload(name);
            } else {
                atlasMap.put(name, sizeInt);
            }
        }
    }

    /**
     * Checks in turn the world's characters of this type, the clan building's characters and, on
     * an AttackShabikhonScreen, the clan help troops; only if none holds a character of the type
     * is the atlas unloaded and its count entry removed, whatever the count was and even if it was
     * not loaded. Prize types and a null world screen skip all of this.
     */
    public void dispose(int type,int level){
        if(WorldScreen.instance!=null&&!GameCatalog.getInstance().isPrize(type)) {
            // unload only when no character of this type is still in use
            boolean flag=true;
            List<BaseCharacter> baseCharacters= WorldScreen.instance.gamePlayInfo.getBaseCharacterMap().get(type);
            if(baseCharacters!=null && baseCharacters.size()>0)
                flag=false;
            if(flag)
                if(WorldScreen.instance.gamePlayInfo.getClanActor()!=null){
                Map<Integer,List<BaseCharacter>>characterMap= WorldScreen.instance.gamePlayInfo.getClanActor().getClanCharacterMap();
                List<BaseCharacter> baseCharacterList = characterMap.get(type);
                if(baseCharacterList!=null && baseCharacterList.size()>0)
                    flag=false;
                }
            if(flag)
                if(WorldScreen.instance instanceof AttackShabikhonScreen && UIStageAttackShabikhon.instance!=null
                        && UIStageAttackShabikhon.instance.normalModeShabikhon!=null){
                    ClanHelpTroops clanHelpDroppable= UIStageAttackShabikhon.instance.normalModeShabikhon.clanHelpDroppable;
                    if(clanHelpDroppable!=null && clanHelpDroppable.getHelpFlagActor()!=null) {
                        Map<Integer,List<BaseCharacter>>characterMap= clanHelpDroppable.getHelpFlagActor().getClanCharacterMap();
                        List<BaseCharacter> baseCharacterList = characterMap.get(type);
                        if(baseCharacterList!=null && baseCharacterList.size()>0)
                            flag=false;
                    }
                }
            if(flag) {
                String atlasName = getNameString(type, level);
                if (atlasName != null) {
                    if (manager.isLoaded(atlasName)) {
                        manager.unload(atlasName);
                    }
                    atlasMap.remove(atlasName);

                }
            }
        }
    }
    public TextureAtlas getGeneralAtlas() {
        return getAtlas(PACKAGE + "general.pack");
    }
    public TextureAtlas getCharacterAtlas() {
        return getAtlas(PACKAGE + "character.pack");
    }

}
