/*
 * Holds the static libGDX AssetManager for UI assets, along with string keys for skin and atlas
 * regions. The manager is created by create. load then queues the atlases, a texture and the skin,
 * and builds two Spine skeletons at once. done blocks until every queued asset has loaded, caches
 * the image atlas and sets up the skin fonts. The getters block on a missing asset instead of
 * failing. reloadLang loads the text bundles for a language, and dispose drops the manager and the
 * cached atlases.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameLanguage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.tool.gdx.graphics.g2d.BitmapFont;
import com.telvatro.tool.gdx.graphics.g2d.BitmapFontLoader;
import com.telvatro.tool.gdx.graphics.g2d.MySkin;
import com.telvatro.tool.gdx.graphics.g2d.MySkinLoader;

public class UIAssetManager {

    /**
     * Constants with a folder or extension are file paths loaded in this class. The rest are plain
     * names that this class never loads.
     */
    public static final String innerPanel = "innerPanel";

    public static final String skinFa = "uiLayout/skinfa.json";
    public static final String text = "text";
    public static final String txt2 = "txt2";
    public static final String grayPanel = "gray";
    public static final String skin = "skin";
    public static final String innerGray = "innerGray";
    public static final String dialog = "dialog";
    public static final String dialogB = "dialogB";
    public static final String innerGreen = "innerGreen";
    public static final String innerBlue = "innerBlue";
    public static final String innerYellow = "innerYellow";
    public static final String mainPanel = "mainPanel";
    public static final String pixel9 = "pixel9";
    public static final String cell = "cell";
    public static final String shadowBar = "shadowBar";
    public static final String wool = "wool";
    public static final String wood = "wood";
    public static final String stone = "stone";
    public static final String iron = "iron";
    public static final String salt = "salt";
    public static final String gold = "gold";
    /**
     * The key string is "exir", not the field name.
     */
    public static final String elixir = "exir";
    public static final String chaman = "chaman";
    public static final String food = "food";
    public static final String hammer = "hammer";
    public static final String worker = "worker";
    public static final String arrowLeft = "arrowL";
    public static final String arrowRight = "arrowR";
    public static final String league0 = "cup0";
    public static final String league1 = "cup1";
    public static final String league2 = "cup2";
    public static final String league3 = "cup3";
    public static final String league4 = "cup4";
    public static final String league5 = "cup5";
    public static final String league6 = "cup6";

    public static final String league7 = "cup7";
    public static final String xp = "xp";
    public static final String elderIcon = "elderIcon";

    public static final String fillBar = "fillBar";
    public static final String diamond = "diamond";
    public static final String attack_100 = "attack";
    public static final String decoration = "decoration";
    public static final String transPnl = "transPnl";
    public static final String barFrame = "barFrame";
    public static final String msg_55 = "msg";

    public static final String ranks_50 = "ranks";
    public static final String vsFrame = "vsFrame";
    public static final String cur1 = "cur1";
    public static final String info_25 = "info_icon";
    public static final String ganhine_75 = "ganhine";
    public static final String move_75 = "move";
    public static final String dialogW = "dialogW";
    public static final String setting = "setting";
    public static final String merchant_80 = "merchant";
    public static final String shop_100 = "shop";

    public static final String redB = "redB";
    public static final String menu = "menu";
    public static final String yellowB = "yellowB";
    public static final String starKhali = "starKhali";
    public static final String cup_icon = "cup_icon";

    public static final String star = "star";

    public static final String offlineAttack = "attackOffline";
    public static final String onlineAttack = "attackerOnline";
    public static final String onlineBothAttack = "attackerBothOnline";

    public static final String fade = "fade";
    public static final String greenB = "greenB";
    /**
     * Not final, unlike its neighbours, so it can be reassigned at runtime.
     */
    public static String blueB = "blueB";

    public static final String gameUI = "uiLayout/gameUI.pack";


    // battleResult
    public static final String battleResA = "attRes/Battle-result.atlas";
    /**
     * The skin's atlas: load passes it in SkinParameter, done caches it in graphics, and
     * getGraphics returns it.
     */
    public static final String imagepackpath = "uiLayout/imageofpack.pack";
    public static final String dropBorder = "uiLayout/dropBorder.pack";


    /**
     * Null until create runs, and set back to null by dispose, so create must run again before any
     * other method.
     */
    public static AssetManager manager;
    public static TextureAtlas graphics;
    public static TextureAtlas gameUIAtlas;
    public static AnimationStateData battleResAnimationData;
    public static SkeletonData battleResJson;
    /**
     * Built in load from tranJson, the transition skeleton.
     */
    public static AnimationStateData playerAnimationData;
    public static SkeletonData tranJson;


    /**
     * Null until reloadLang has run once.
     */
    public static I18NBundle resourceBundle;

    /**
     * Later calls keep the existing manager and everything it has loaded.
     */
    public static void create() {
        if (manager == null) {

            manager = new AssetManager();
        }
    }



    /**
     * If the skin is not loaded yet, this calls the whole load and blocks on finishLoading. That
     * loads every queued asset and rebuilds both skeletons, not just the skin. Requires create to
     * have run.
     */
    public static MySkin getSkin() {
        if (!manager.isLoaded(skinFa)) {
            load();
            manager.finishLoading();
        }
        MySkin skinx = manager.get(skinFa, MySkin.class);


        return skinx;

    }

    /**
     * Read directly from the file in load rather than through the manager.
     */
    public static final String skeleton = "tran/Transition.atlas";
    public static final String lbk = "lbk.png";


    public static final String loadingParsnip = "splash/loadingParsnip.png";
    public static final String splashLoadingBK = "splash/loadingBK.png";

    /**
     * The manager.load calls only queue work, which finishes in done or in a blocking getter. The
     * two Spine skeletons are read from disk right away, and each call makes new atlases for them.
     */
    public static void load() {

        // These filter settings apply only to the lbk texture.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.minFilter = Texture.TextureFilter.Linear;
        param.magFilter = Texture.TextureFilter.MipMapLinearLinear;

        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // The custom loaders must be registered before skinFa is queued, so the manager can build
        // MySkin and the fonts it uses.
        manager.setLoader(MySkin.class, new MySkinLoader(resolver));
        manager.setLoader(BitmapFont.class, new BitmapFontLoader(resolver));
        manager.load(imagepackpath, TextureAtlas.class);
        manager.load(dropBorder, TextureAtlas.class);
        manager.load(lbk, Texture.class, param);
        manager.load(gameUI, TextureAtlas.class);


        // SkinParameter names imagepackpath as the skin's atlas, so the skin's drawables come from
        // that pack.
        manager.load(skinFa, MySkin.class, new MySkinLoader.SkinParameter(imagepackpath));


// battle Result
        TextureAtlas AtlasBG;
        SkeletonJson jsonaB;
        // Created directly rather than through the manager, so manager.dispose does not release
        // this atlas.
        AtlasBG = new TextureAtlas(Gdx.files.internal(battleResA));
        jsonaB = new SkeletonJson(AtlasBG);
        // Scale is Constants.r * 720 / 725. With r = 1, the skeleton is drawn at about 0.993 of
        // its exported size.
        jsonaB.setScale(Constants.r * 720f / 725f);
        battleResJson = jsonaB.readSkeletonData(Gdx.files.internal("attRes/Battle-result.json"));
        battleResAnimationData = new AnimationStateData(battleResJson);
        // Gives a 0.2 second blend between any two animations that have no specific mix set.
        battleResAnimationData.setDefaultMix(.2f);


        // Transition
        TextureAtlas AtlasBGG;
        SkeletonJson jsonG;
        AtlasBGG = new TextureAtlas(Gdx.files.internal(skeleton));
        jsonG = new SkeletonJson(AtlasBGG);
        // Scale is Constants.r * 720 / 925, which is about 0.778 when r = 1.
        jsonG.setScale(Constants.r * 720f / 925f);
        tranJson = jsonG.readSkeletonData(Gdx.files.internal("tran/Transition.json"));
        playerAnimationData = new AnimationStateData(tranJson);
        playerAnimationData.setDefaultMix(.2f);


    }

    /**
     * Must run after load, because filterTextures reads fonts from the skin and getSkin would
     * otherwise start a full load.
     */
    public static void done() {

        manager.finishLoading();
        graphics = manager.get(imagepackpath, TextureAtlas.class);
        filterTextures();
    }

    /**
     * Gives each skin font linear texture filtering and a fixed scale. For example, "blacktexts"
     * draws at 0.46 of its base size and "largetext" at full size. Each named font must exist in
     * the skin.
     */
    public static void filterTextures() {
        UIAssetManager.getSkin().getFont("normaltext").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("smalltext").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("largetext").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("red").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("blacktext").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("blacktexts").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        UIAssetManager.getSkin().getFont("blacktexts").getData().setScale(.46f);
        UIAssetManager.getSkin().getFont("blacktext").getData().setScale(.7f);
        UIAssetManager.getSkin().getFont("normaltext").getData().setScale(.68f);
        UIAssetManager.getSkin().getFont("smalltext").getData().setScale(.55f);
        UIAssetManager.getSkin().getFont("largetext").getData().setScale(1f);
        UIAssetManager.getSkin().getFont("red").getData().setScale(.68f);


    }


    /**
     * If done has not run, blocks on just this atlas. The return value comes from the manager,
     * which holds the same instance as graphics.
     */
    public static TextureAtlas getGraphics() {
        if (graphics == null) {
            manager.finishLoadingAsset(imagepackpath);
            graphics = manager.get(imagepackpath, TextureAtlas.class);
        }

        return manager.get(imagepackpath, TextureAtlas.class);
    }

    /**
     * Same lazy pattern as getGraphics, but it returns the cached field.
     */
    public static TextureAtlas getGameUI() {
        if (gameUIAtlas == null) {
            manager.finishLoadingAsset(gameUI);
            gameUIAtlas = manager.get(gameUI, TextureAtlas.class);
        }

        return gameUIAtlas;
    }

    /**
     * Nulls the manager and cached atlases so a later create and load start fresh. The Spine data
     * built in load is left in place.
     */
    public static void dispose() {
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
        if (graphics != null) {
            graphics.dispose();
            graphics = null;
        }
        if (gameUIAtlas != null) {
            gameUIAtlas.dispose();
            gameUIAtlas = null;
        }

    }


    /**
     * reloadLang appends the language's enum name with no separator. The inAppPackage path gets an
     * underscore and lower case instead.
     */
    public static final String fileHandlePath = "i18n/MyBundle";
    public static final String inAppPackage = "i18n/inAppPackage";
    public static I18NBundle inAppPackageBundle;


    /**
     * For a constant named XY, this loads i18n/MyBundleXY and i18n/inAppPackage_xy. Each
     * finishLoading blocks and also completes any other queued assets. Bundles for an earlier
     * language stay loaded.
     */
    public static void reloadLang(GameLanguage language) {
        manager.load(fileHandlePath + language.name(), I18NBundle.class);
        manager.finishLoading();
        resourceBundle = manager.get(fileHandlePath + language.name(), I18NBundle.class);


        String inAppsLang = inAppPackage + "_" + language.name().toLowerCase();
        manager.load(inAppsLang, I18NBundle.class);
        manager.finishLoading();
        inAppPackageBundle = manager.get(inAppsLang, I18NBundle.class);
    }


    /**
     * Badge key names that, like the outer constants, are not loaded by this class.
     */
    public static class Badge {

        public static final String badge_bg = "badge_bg";
        public static final String badge_bear = "badge_bear";
        public static final String badge_dead = "badge_dead";
        public static final String badge_eagle = "badge_eagle";
        public static final String badge_egg = "badge_egg";
        public static final String badge_flagir = "badge_flagir";
        public static final String badge_gorilla = "badge_gorilla";
        public static final String badge_gost = "badge_gost";
        public static final String badge_hakha = "badge_hakha";
        public static final String badge_lion = "badge_lion";
        public static final String badge_mask = "badge_mask";
        public static final String badge_panda = "badge_panda";
        public static final String badge_pirate = "badge_pirate";
        public static final String badge_skull = "badge_skull";
        public static final String badge_snake = "badge_snake";
        public static final String badge_tiger = "badge_tiger";
        public static final String badge_wolf = "badge_wolf";
        public static final String badge = "badge";

    }

}
