/*
 * Builds the animated end-of-raid result screen from the attack outcome, the server's response and
 * the bonus loot, and plays win or lose music by star count. The constructor stores the three
 * inputs and then builds the background, the star animation and the layered panels, all of which
 * read those stored fields. Each frame, act advances a Spine skeleton that first plays a one-shot
 * star animation and then a looping one. draw paints the skeleton with the panel's own SpriteBatch
 * on top of the normal stage drawing. The exit button clears ReportPanel's static results and
 * returns to the main game.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.AttackerModel;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShabikhoonResultPnl extends BaseMode {
	
	/**
	 * Star animations for the reached star count: startAnim plays once, then act switches track 0
	 * to loopAnim.
	 */
	Animation startAnim;
	Animation loopAnim;
	/**
	 * Skeleton posed by animationState in act and drawn in draw; it is positioned in screen pixels
	 * rather than stage units.
	 */
	Skeleton skeleton = null;
    AnimationState animationState;


    /**
     * Separate batch owned by this panel for skeleton rendering; it is disposed in setStage once
     * the panel leaves its stage.
     */
    SpriteBatch sbatch;
    SkeletonRenderer skeletonRenderer;


    private AttackResultInfo resultInfo;
    private AttackResultInfoResponse result;
    private LootData bonus;
    /**
     * Panel size divided by the inherited ratio, used to size the full-screen fade and the number
     * of ground tiles.
     */
    protected final float scaledScreenWidth;
    protected final float scaledScreenHeight;
    
    
    public ShabikhoonResultPnl(float width, float height, AttackResultInfo resultInfo, AttackResultInfoResponse result, LootData bonus2) {
        super(width, height);
        
        // The three inputs must be stored before the init calls below, since initStars and
        // initPanels read them.
        ShabikhoonResultPnl.this.resultInfo = resultInfo;
        this.result = result;
        this.bonus = bonus2;
        
        setVisible(true);
       
        scaledScreenWidth = width / ratio;
        scaledScreenHeight = height / ratio;
        
        // Any star counts as a win for the music, matching the win/lose text and bonus rules in
        // initRight.
        if (ShabikhoonResultPnl.this.resultInfo.getStarReached() > 0) {
            GameMusicManager.playWinBattle();
        } else {
            GameMusicManager.playFailBattle();
        }

        initBg();
        initStars();
        initPanels();
    }

    private void initBg() {
        // Full-screen fade overlay that starts invisible and fades in over half a second.
        Image bg = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("fade")));
        bg.getColor().a = 0;
    	bg.addAction(Actions.alpha(1,.5f));
        placeBar(new Container<>(bg).size(scaledScreenWidth, scaledScreenHeight), Align.center);

        Drawable chaman = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("chaman"));
        // Enough tiles to cover the width; the +1 covers the leftover part. Example: width 1280
        // and tile width 200 give 6.4 + 1 = 7.4, truncated to 7 tiles, spanning 1400.
        int repeat = (int) (scaledScreenWidth / chaman.getMinWidth() + 1);
        
        final HorizontalGroup g = new HorizontalGroup();
        g.getColor().a = 0;
        g.addAction(Actions.alpha(1,.5f));
        for (int i = 0; i < repeat; i++) {
            g.addActor(new Image(chaman));
        }
        placeBar(g,Align.bottom);
    }
    
    private void initStars() {
        int starReached = resultInfo.getStarReached();
        
        skeleton = new Skeleton(UIAssetManager.battleResJson);
        // The animation name is the star count followed by a suffix, so 2 stars looks up
        // "2star-appear" and later "2star-loop".
        startAnim = UIAssetManager.battleResJson.findAnimation(starReached + "star-appear");
        // Durations are forced here; the one-shot entry's end is also set to 1 in setAnimation,
        // which lines up with this 1 second.
        startAnim.setDuration(1f);
        
        animationState = new AnimationState(UIAssetManager.battleResAnimationData);
        
        loopAnim = UIAssetManager.battleResJson.findAnimation(starReached + "star-loop");
        loopAnim.setDuration(2f);
        
        animationState = new AnimationState(UIAssetManager.battleResAnimationData);
        
        float yPos = 136.5517f;
        // Horizontally centred on the screen, and raised above the vertical centre by a distance
        // scaled with Constants.r.
        skeleton.setPosition(Gdx.graphics.getWidth() / 2,
                Gdx.graphics.getHeight() / 2 + Constants.r * yPos);

        skeletonRenderer = new SkeletonRenderer();
        // The skeleton is drawn assuming premultiplied-alpha textures.
        skeletonRenderer.setPremultipliedAlpha(true);
        // Starts the one-shot appear animation on track 0; act relies on track 0 having an entry
        // from here on.
        setAnimation(startAnim, false, false);
        sbatch = new SpriteBatch();
    }

    /**
     * Sets animation on track 0 when slot is true or it differs from what is playing, and returns
     * whether a change was requested. A null animation still returns true but leaves the track
     * untouched. Passing the animation already on the track with slot false is a no-op returning
     * false.
     */
    boolean setAnimation(Animation animation, boolean slot, boolean loop) {
        boolean doRequest = false;
        AnimationState.TrackEntry current = animationState.getCurrent(0);

        Animation oldAnimation = current == null ? null : current.getAnimation();
        if (slot || oldAnimation != animation) {
            if (animation == null) {
                doRequest = true;
            } else {
                AnimationState.TrackEntry trackEntry = animationState.setAnimation(0, animation, loop);
                if (oldAnimation != null) {
                    // Restarts from time zero when it replaces an earlier entry.
                    trackEntry.setTrackTime(0);
                }
                if (!loop) {
                    // One-shot entries end at 1 second, which is when act's isComplete check turns
                    // true.
                    trackEntry.setAnimationEnd(1);
                }
                doRequest = true;
            }
        }
        return doRequest;
    }

    @Override
    public void act(float delta) {
        if (animationState != null) {
            // Once the appear animation completes, the loop takes over. After that the check stays
            // true for the loop entry, but setAnimation then sees the same animation and does
            // nothing, so the loop is not restarted every frame.
            if (animationState.getCurrent(0).isComplete()) {
                setAnimation(loopAnim, false, true);
            }
            animationState.update(delta);
            // The update, apply and world-transform steps must run in this order so the pose drawn
            // this frame reflects the elapsed delta.
            animationState.apply(skeleton);
            skeleton.updateWorldTransform();
        }
        super.act(delta);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Removing the panel from its stage releases the private batch; draw uses sbatch, so it is
        // only valid while the panel is on a stage.
        if (stage == null && sbatch != null) {
            sbatch.dispose();
            sbatch = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Children are drawn first, so the skeleton appears on top of every panel widget.
        super.draw(batch, parentAlpha);
        // The stage batch is ended before the second batch begins and restarted afterwards, since
        // only one batch may be drawing at a time and later actors still use the stage batch.
        batch.end();
        sbatch.begin();
        skeletonRenderer.draw(sbatch, skeleton);
        sbatch.end();
        batch.begin();
    }

    
    private void initPanels() {
    	// A Stack overlays every layer across the full 1200x720 area; each Container places its
    	// content by its own align and padding.
    	Stack container = new Stack();
    	container.addActor(new Container<>(new Label(resultInfo.getPercent()+" %",UIAssetManager.getSkin(),SkinStyle.largedefault.name())).align(Align.top).padTop(170));
    	
    	
		MyGameTextButton exit = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
		exit.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                
                // Clears the report results held in ReportPanel's static fields before leaving the
                // screen.
                ReportPanel.resultAtt = null;
                ReportPanel.resultDef = null;
                
        		GameSoundEffectManager.play("sound/click.mp3");
        		// Returns to the main game using the game info held by LoadStage.
        		StartGame.game.backToGame(LoadStage.gameInfo);
        		
            }
        });
    	
    	container.addActor(new Container<>(exit).align(Align.bottomLeft).pad(10).size(120,60));
        container.addActor(new Container<>(initCenter()).size(475,220).align(Align.top).padTop(230));
        container.addActor(new Container<>(initRight()).size(275,370).align(Align.topRight).padTop(100));
        container.addActor(new Container<>(initLeft()).size(275,370).align(Align.topLeft).padTop(100));
    	container.addActor(new Container<>(initBottom()).size(1200,140).align(Align.bottom).padBottom(70));
    	placeBar(new Container<>(container).size(1200, 720), Align.center);
    }

    
    /**
     * Lists what was taken from the defender's base, limited to the resource types the defender's
     * capacity shows as nonzero. Rows are not animated and are separated by shadow bars.
     */
    private WidgetGroup initCenter() {
        Map<ResourceType, String> lootedRes = new LinkedHashMap<ResourceType, String>();
        if (WorldScreen.instance.gameInfo.resources.getCapacity_food() > 0) {
            // Loot is negated and then converted to long, so 1500 looted shows as "-1500".
            lootedRes.put(ResourceType.food, ""+(long)-resultInfo.loot_food);
        }
        if (WorldScreen.instance.gameInfo.resources.getCapacity_wood() > 0) {
            lootedRes.put(ResourceType.wood, ""+(long)-resultInfo.loot_wood);
        }
        if (WorldScreen.instance.gameInfo.resources.getCapacity_stone() > 0) {
            lootedRes.put(ResourceType.stone, ""+(long)-resultInfo.loot_stone);
        }
        if (WorldScreen.instance.gameInfo.resources.getCapacity_iron() > 0) {
            lootedRes.put(ResourceType.iron, ""+(long)-resultInfo.loot_iron);
        }
        if (WorldScreen.instance.gameInfo.resources.getCapacity_exir() > 0) {
            lootedRes.put(ResourceType.elixir, ""+(long)-resultInfo.loot_elixir);
        }
        
        int timerOffset = 0;
        VerticalGroup listRes = new VerticalGroup().align(Align.left).pad(3).space(5).expand().fill();
        Drawable shadowBar = new TextureRegionDrawable(UIAssetManager.getGameUI().findRegion("shadowBar"));
        
        // action false means no appear animation, so timerOffset has no effect here.
        makePrizeVg(lootedRes, listRes, timerOffset, false);
        
        // put a separator after every entry, skipping the separator just inserted
        for(int i = 0; i < listRes.getChildren().size-1 ; i++) {
			// Worked case with 3 rows A, B, C: i goes 0 to 1 and a bar goes in at 1, giving A S B
			// C; the loop step makes i 2, then 3 with a bar at 3, giving A S B S C; i becomes 4,
			// which is not below size 4, so the last row gets no bar. Zero or one row gets no
			// bars.
			Actor actor = listRes.getChildren().get(i);
			i++;
			listRes.addActorAt(i, new Image(shadowBar));
        }
        
        return listRes;
    }
    
    /**
     * Builds the attacker's side: win/lose title, header, cup change, XP gain, and bonus resources
     * limited to the attacker's nonzero capacities. Rows appear one after another 0.2 s apart.
     */
    private WidgetGroup initRight() {
            Image bg = new Image(UIAssetManager.getGameUI().createPatch("transPnl"));

        Map<ResourceType, String> lootedRes = new LinkedHashMap<ResourceType, String>();

        // On a loss an empty LootData replaces the bonus, so the bonus only counts when at least
        // one star was reached.
        LootData bonus2 = new LootData();
        if (resultInfo.getStarReached() > 0) {
            bonus2 = bonus;
        }

        // Requires the current world screen to be an AttackShabikhonScreen; any other screen type
        // makes this cast throw.
        AttackerModel attackerModel = ((AttackShabikhonScreen)WorldScreen.instance).attackerModel;
        Resources resources = attackerModel.getResource();

        if (resources.getCapacity_food() > 0) {
            lootedRes.put(ResourceType.food,""+bonus2.getFood());
        }
        if (resources.getCapacity_wood() > 0) {
            lootedRes.put(ResourceType.wood, ""+bonus2.getWood());
        }
        if (resources.getCapacity_stone() > 0) {
            lootedRes.put(ResourceType.stone, ""+bonus2.getStone());
        }
        if (resources.getCapacity_iron() > 0) {
            lootedRes.put(ResourceType.iron, ""+bonus2.getIron());
        }
        if (resources.getCapacity_exir() > 0) {
            lootedRes.put(ResourceType.elixir, ""+bonus2.getElixir());
        }
        
        int timerOffset = 0;
        VerticalGroup listRes = new VerticalGroup().align(Align.left).pad(3).space(5).fill();


        HorizontalGroup hg = new HorizontalGroup().space(3);

        Image image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon")));
        hg.addActor(new Container<>(image).size(30, 30));

        String text = "0";
        // A win shows gained cups, a loss shows lost cups if any, and otherwise the text stays
        // "0".
        if (resultInfo.getStarReached() > 0) {
            text = "+" + result.getGainCup();
        } else if(result.getLoseCup() > 0) {
            text = "-" + result.getLoseCup();
        }

        hg.addActor(new Label(text, UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));

        hg.setPosition(0, 20, Align.bottomLeft);

        Group gr = new Group();
        gr.addActor(hg);
        // Wrapping the row in a sized Group with its origin at the top lets the scale action grow
        // the row downward from its top edge.
        gr.setSize(hg.getPrefWidth(), hg.getPrefHeight());
        gr.setOrigin(Align.top);
        // Fades in and grows vertically from zero height over 0.3 s after a delay of 0.2 s per
        // earlier row: 0 s for cups, 0.2 s for XP, and from 0.4 s for the loot rows.
        gr.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.2f * timerOffset),
                Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.3f))));

        listRes.addActor(gr);
        timerOffset++;

        hg = new HorizontalGroup().space(3);

        image = new Image(new SpriteDrawable(UIAssetManager
                .getGameUI().createSprite("xp"))
                .tint(new Color(Color.BLUE)));
        hg.addActor(new Container<>(image).size(30, 30));

        text = "0";
        // Outside tournaments XP comes from the league and town-hall levels on a win; in a
        // tournament it is a quarter of the destruction percent.
        if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.attackTournament) {
            if (resultInfo.getStarReached() > 0) {
                int gainXp = 0;
                int leaugueLevele = 0;
                int oldCup = attackerModel.getUserInfo().getCup();
                AttackBounceData bounceData = GameCatalog.getInstance().findAttackBounce(oldCup);
                if (bounceData.getLeague() == 0) {
                    leaugueLevele = 0;
                } else {
                    // League level flattens league and sub-level, three sub-levels per league:
                    // league 2 at sub-level 3 gives (2-1)*3 + 3 = 6. League 0 maps to 0.
                    leaugueLevele = ((bounceData.getLeague()-1) * 3) + bounceData.getLeagueLvl();
                }
                Integer attackerThLvl = attackerModel.getThLvl();
                Integer defenderThLvl = WorldScreen.instance.gameInfo.getTH().getLevel();
                gainXp = AchievementService.calculateAdditionalXp(leaugueLevele, result.getGainCup(), attackerThLvl, defenderThLvl);
                if (gainXp != 0) {
                    text = "+" + gainXp;
                }
            }
        } else {
            // Example: 87 percent gives floor(87 / 4) = 21, shown as "+21"; below 4 percent the
            // text stays "0".
            int i = (int) Math.floor(resultInfo.getPercent() / 4);
            if (i != 0) {
                text = "+" + i;
            }
        }
        hg.addActor(new Label(text, UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));

        hg.setPosition(0, 20, Align.bottomLeft);

        gr = new Group();
        gr.addActor(hg);
        gr.setSize(hg.getPrefWidth(), hg.getPrefHeight());
        gr.setOrigin(Align.top);
        gr.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.2f * timerOffset),
                Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.3f))));

        listRes.addActor(gr);
        timerOffset++;


        // Loot rows continue the delay sequence from timerOffset 2. makePrizeVg's increments are
        // local to it and are not seen here.
        makePrizeVg(lootedRes, listRes, timerOffset);
        
        // Both inserts go to index 0, so the final order is win/lose title, bounce header, cups,
        // XP, then the loot rows.
        listRes.addActorAt(0, new Container<Label>(new Label(UIAssetManager
                .resourceBundle.get("bundle.attackBounce") + " :",UIAssetManager.getSkin(),SkinStyle.DEFAULT.toString().toLowerCase())).align(Align.center));

        Label winOrLose;
        if (resultInfo.getStarReached() > 0) {
            winOrLose = new Label("--" + UIAssetManager.resourceBundle.get("bundle.youWon") + "--",UIAssetManager.getSkin(),SkinStyle.DEFAULT.toString().toLowerCase());
        } else {
            winOrLose = new Label("--" + UIAssetManager.resourceBundle.get("bundle.youLose") + "--",UIAssetManager.getSkin(),SkinStyle.DEFAULT.toString().toLowerCase());
        }
        listRes.addActorAt(0, new Container<Label>(winOrLose).align(Align.center));

        Container<VerticalGroup> lootedResCon = new Container<VerticalGroup>(listRes).align(Align.top).fillX().pad(10);

        return new Stack(bg, lootedResCon);
    }
    
    /**
     * Lists special prizes from the server response, only those above zero, in the insertion order
     * wool, skin, diamond, gold, salt, under a header added at the top.
     */
    private WidgetGroup initLeft() {
    	Image bg = new Image(UIAssetManager.getGameUI().createPatch("transPnl"));
        Map<ResourceType, String> prizes = new LinkedHashMap<ResourceType, String>();

        if (result.getWool() > 0) {
            prizes.put(ResourceType.wool, "" + result.getWool());
        }
        if (result.getSkin() > 0) {
            prizes.put(ResourceType.skin, "" + result.getSkin());
        }
        if (result.getDiamond() > 0) {
            prizes.put(ResourceType.diamond, "" +result.getDiamond());
        }
        if (result.getGold() > 0) {
            prizes.put(ResourceType.gold, "" + result.getGold());
        }
        if (result.getSalt() > 0) {
            prizes.put(ResourceType.salt, "" + result.getSalt());
        }
        
        int timerOffset = 0;
        VerticalGroup bonusRes = new VerticalGroup().align(Align.left).pad(3).space(5).fill();
        makePrizeVg(prizes, bonusRes, timerOffset);
        
        bonusRes.addActorAt(0, new Container<Label>(new Label(UIAssetManager
                .resourceBundle.get("bundle.lootedTreasure") + ":",UIAssetManager.getSkin(),SkinStyle.DEFAULT.toString().toLowerCase())).align(Align.center));

        Container<VerticalGroup> bounceRes = new Container<VerticalGroup>(bonusRes).align(Align.top).fillX().pad(10);

        return new Stack(bg,bounceRes);
    }
    
    /**
     * One tile per dropped troop type showing the head icon and "dead/dropped". For example, 3
     * dead out of 10 dropped shows "3/10".
     */
    private WidgetGroup initBottom() {
        Image bg = new Image(UIAssetManager.getGameUI().createPatch("transPnl"));

        HorizontalGroup droppedTroopsCount = new HorizontalGroup().space(5).padLeft(10);
        
        for (IntMap.Entry<Integer> entry : resultInfo.getDroppedTroopsCount()) {
            Integer deadTroopCount = resultInfo.getDeadAttackerTroopsCount().get(entry.key);
            // A troop type with no dead entry counts as zero dead.
            if(deadTroopCount == null){
                deadTroopCount = 0;
            }
            Label troopCount = new Label(deadTroopCount + "/" + String.valueOf(entry.value), UIAssetManager.getSkin(),
                    SkinStyle.smalldefault.name());
            troopCount.setAlignment(Align.center);
            droppedTroopsCount.addActor(new Container<>(
                    new Stack(new Container(new Image(findDrawable(entry.key)))
                            .background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray"))).
                                    pad(0, 5, 10, 5).size(100).align(Align.left)
                            , new Container(troopCount).width(40).align(Align.right).padRight(5))).width(150));
        }
        return new Stack(bg, droppedTroopsCount);
    }
    
    /**
     * Looks up the troop's head sprite by its catalog system name and falls back to the "Unknone"
     * game-play sprite when none is found.
     */
    private Drawable findDrawable(int troopType) {

        Sprite sprite = null;
        GameCatalog gameCatalog = GameCatalog.getInstance();

        sprite = DynamicAsset.getInstance().getSpriteCharacterHead(gameCatalog.getSysName(troopType));

        if (sprite == null) {
            sprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        SpriteDrawable image = new SpriteDrawable(sprite);

        return image;
    }
    
    /**
     * Animated variant: each row fades and scales in 0.2 s after the one before it, starting from
     * timerOffset.
     */
    private void makePrizeVg(Map<ResourceType, String> prizes, VerticalGroup prizesVg, int timerOffset) {
    	makePrizeVg(prizes, prizesVg, timerOffset,true);
    }
    /**
     * Adds one icon-and-text row per map entry, in the map's iteration order. When action is true,
     * each row gets a staggered appear animation; the advancing delay is kept in the local
     * timerOffset.
     */
    private void makePrizeVg(Map<ResourceType, String> prizes, VerticalGroup prizesVg, int timerOffset,boolean action) {
        for (Map.Entry<ResourceType, String> e : prizes.entrySet()) {
            HorizontalGroup hg = new HorizontalGroup().space(3);
            String imagePath;
            switch (e.getKey()) {
                case skin:
                    imagePath = "skin";
                    break;
                case stone:
                    imagePath = "stone";
                    break;
                case elixir:
                    // Elixir's sprite is named "exir", unlike its enum name.
                    imagePath = "exir";
                    break;
                case gold:
                    imagePath = "gold";
                    break;
                case wood:
                    imagePath = "wood";
                    break;
                case wool:
                    imagePath = "wool";
                    break;
                case iron:
                    imagePath = "iron";
                    break;
                case food:
                    imagePath = "food";
                    break;
                case salt:
                    imagePath = "salt";
                    break;
                case diamond:
                    imagePath = "diamond";
                    break;
                default:
                    // Resource types without a sprite mapping above stop the build with an
                    // exception rather than showing a blank icon.
                    throw new IllegalArgumentException("invalid resource key " + e.getKey());
            }
            Image image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(imagePath)));
            hg.addActor(new Container<>(image).size(30,30));
            hg.addActor(new Label("" + e.getValue(), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));
            // The row sits 20 units up inside its wrapping Group, and the Group is sized to the
            // row's preferred size so the vertical group lays it out correctly.
            hg.setPosition(0, 20, Align.bottomLeft);

            Group gr = new Group();
            gr.addActor(hg);
            gr.setSize(hg.getPrefWidth(), hg.getPrefHeight());
            gr.setOrigin(Align.top);
            
            if(action) {
                gr.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.2f * timerOffset),
                        Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.3f))));
                timerOffset++;
            }

            prizesVg.addActor(gr);
        }
    }


}
