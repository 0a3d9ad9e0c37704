/*
 * Base for buildings that produce a resource over time and let the player collect it. The amount
 * waiting is worked out from the model's hourly speed and the time since the last release date,
 * capped at capacity. act shows a pulsing collect icon once the amount reaches 2% of capacity.
 * Collecting credits the resource through the subclass's applyUiResource, records an achievement
 * change, resets the timer, and reports the release to GameService; the server's confirmed amount
 * then corrects the credited total. Each instance registers itself in the world's
 * resourceBaseVillageMap when built and removes itself in remove.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseAllRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseModelRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.ShowResourceModel;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.HashMap;
import java.util.Map;

public abstract class ResourceBaseVillage extends StorageBaseVillage implements OutVillage {
    /**
     * Local-clock milliseconds of the last release; production is measured from here.
     */
    long lastReleaseDate;
    /**
     * Amount currently waiting to be collected. Server callbacks also set it briefly to a
     * correction amount before calling applyUiResource.
     */
    public int currentVal = 0;
    /**
     * True while the collect icon is on the effect stage; act and the click handler both depend on
     * it.
     */
    public boolean releaseSpriteShow = false;
    private Image releaseSprite;
    private String releaseSound;

    public ResourceBaseVillage(String sound, Model model) {
        super((Building) model);
        WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().put(model.getId() , this);
        // A model with no release date starts producing from now.
        if(getResourceModel().getReleaseDate()==null){
            this.getResourceModel().setReleaseDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
        }
        this.lastReleaseDate = TimeUtil.convertToLocalDate(this.getResourceModel().getReleaseDate());
        currentVal = getCurrentValue();
        // The initial fill is given as a percentage of capacity; for example 300 waiting with
        // capacity 1000 gives 30.
        init((currentVal * 100 / this.getResourceModel().getCapacity()));
        // The release icon and sound exist only in normal screen mode, and releaseSprite stays
        // null in every other mode.
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            this.releaseSound = sound;
            releaseSprite = new Image(new SpriteDrawable(getSpriteRelease()));
            releaseSprite.setSize(WorldIsometricUtil.isoBound.cellHalfWidth, WorldIsometricUtil.isoBound.cellHalfWidth);
            float x = getX() + getOriginX() - WorldIsometricUtil.isoBound.cellHalfWidth / 2F;
            float y = getY() + getHeight() - WorldIsometricUtil.isoBound.cellHalfHeight;
            releaseSprite.setPosition(x, y);
            releaseSprite.setTouchable(Touchable.enabled);
            releaseSprite.setOrigin(Align.bottom);
            releaseSprite.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Clicks during a zoom gesture, or while the icon is not meant to be showing,
                    // collect nothing.
                    if (!GamePlayGestureListener.inZoom && releaseSpriteShow) {
                        release();
                    }
                    super.clicked(event, x, y);
                }
            });
            // The icon pulses forever, scaling to 1.2 over half a second and back to 1 over the
            // next half.
            RepeatAction repeatAction = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(1.2F, 1.2F, .5f), Actions.scaleTo(1F, 1F, .5f)));
            releaseSprite.addAction(repeatAction);
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Keeps the icon centred above the building's top edge whenever the actor moves.
        if (releaseSprite != null) {
            float x = getX() + getOriginX() - WorldIsometricUtil.isoBound.cellHalfWidth / 2F;
            float y = getY() + getHeight() - WorldIsometricUtil.isoBound.cellHalfHeight;
            releaseSprite.setPosition(x, y);
        }
    }

    @Override
    public void commitNewPosition() {
        super.commitNewPosition();
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            // After a move is committed, the icon is placed three half-cell widths right of the
            // building's x rather than at the origin-centred position used in positionChanged.
            releaseSprite.setPosition(getX() + WorldIsometricUtil.isoBound.cellHalfWidth * 3, getY() + getHeight() - WorldIsometricUtil.isoBound.cellHalfHeight);
        }
    }

    /**
     * Elapsed milliseconds times units per hour, divided by 3,600,000 and truncated, capped at
     * capacity. For example, speed 600 and 30 minutes elapsed give 1,800,000 × 600 / 3,600,000 =
     * 300.
     */
    public int getCurrentValue() {
        Integer unitPerHour = this.getResourceModel().getSpeed();
        long nowServerTime = TimeUtil.currentTimeMillis();
        int retValue = (int) ((nowServerTime - lastReleaseDate) * unitPerHour / (3600000f));
        if (retValue > this.getResourceModel().getCapacity()) {
            retValue = this.getResourceModel().getCapacity();
        }
        return retValue;
    }

    public Building getResourceModel() {
        // Any model that is not a Building makes this throw IllegalArgumentException.
        if (model instanceof Building) {
            return model;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Converts a looted amount into the production seconds it represents; for example, 150 looted
     * at speed 600 gives 150 × 3600 / 600 = 900. The 3600L keeps the product in long arithmetic,
     * and the division truncates.
     */
    public static long lootVal(ResourceBaseVillage resMaker, int lootedVal) {
        Integer unitPerHour = resMaker.getResourceModel().getSpeed();
        long secondsNeedToMakeLootVal = lootedVal * 3600L / unitPerHour;
        return secondsNeedToMakeLootVal;
    }

    /**
     * Credits currentVal to the player's displayed resources and returns the amount credited.
     * Callers set currentVal before calling it.
     */
    protected abstract int applyUiResource();

    protected int release() {
        return release(true);
    }

    /**
     * With call false, the release is applied locally only and no request is sent;
     * onReleaseAllClick uses this to batch several buildings into one request. Nothing happens
     * unless something is waiting and applyUiResource actually credits a positive amount.
     */
    protected int release(boolean call) {
        currentVal = getCurrentValue();
        int releasedAmount = 0;
        if (currentVal > 0) {
            releasedAmount = applyUiResource();
            if (releasedAmount > 0) {
                ReleaseRequest request = new ReleaseRequest();
                request.setSessionId(UserData.getSessionId());
                // This model is still the building field. From the next local declaration on,
                // model names the ShowResourceModel, while getResourceModel keeps using the field.
                request.setEntityId(model.getId());
                request.setReleaseDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
                final int lastR = currentVal;
                ShowResourceModel model = new ShowResourceModel();
                model.setText("+ " + releasedAmount);
                model.setIcon(getReleaseImg());
                model.setPosition(new Vector2(getX() + getOriginX(), releaseSprite.getY()));
                // Message 69 carries the floating "+ amount" text and icon shown at the building.
                MessageManager.getInstance().dispatchMessage(69, model);
                long val = releasedAmount;
                Map<ValueHolderKey, Long> valueHolderMap = new HashMap<ValueHolderKey, Long>();
                // Exactly one loot key is chosen by the concrete producer class. A producer
                // subclass not listed here throws, after the resource has already been credited.
                if (this instanceof FoodMakerActor) {
                    valueHolderMap.put(ValueHolderKey.foodLoot, val);
                } else if (this instanceof WoodMakerActor) {
                    valueHolderMap.put(ValueHolderKey.woodLoot, val);
                } else if (this instanceof StoneMakerActor) {
                    valueHolderMap.put(ValueHolderKey.stoneLoot, val);
                } else if (this instanceof IronMakerActor) {
                    valueHolderMap.put(ValueHolderKey.ironLoot, val);
                } else if (this instanceof ExirMakerActor) {
                    valueHolderMap.put(ValueHolderKey.elixirLoot, val);
                }
                if (valueHolderMap.isEmpty()) {
                    throw new IllegalArgumentException("yek tolide manbae nashenakhte darim ke barash value Key nadarim");
                }
                AchievementService.applyChange(AchievementAbleService.release.name(), valueHolderMap);
                if (call) {
                    final WorldScreen currentScreen = WorldScreen.instance;
                    GameService.releaseResource(request, new ICallbackService<ReleaseResponse>() {

                        @Override
                        public void successful(HttpStatus httpStatus, ReleaseResponse result) {
                            // Responses that arrive after the screen has changed are ignored.
                            if (currentScreen == WorldScreen.instance) {
                                Integer releaseValue = result.getReleaseValue();
                                // The server's amount corrects the client's estimate by crediting
                                // the difference through applyUiResource. For example, client 300
                                // and server 320 credits 20 more, while server 280 credits -20.
                                // currentVal is returned to 0 afterwards.
                                if (lastR != releaseValue) {
                                    ResourceBaseVillage.this.currentVal = releaseValue - lastR;
                                    applyUiResource();
                                    ResourceBaseVillage.this.currentVal = 0;
                                }
                            }
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance) {
                                DefaultICallbackService.getInstance().failed(exception, getClass().getName() +
                                        " on releaseResource");
                            }
                        }
                    });
                }
                // The local reset happens right away, without waiting for the server. The new
                // release date is the same instant that was sent in the request, so client and
                // server count production from the same point.
                this.currentVal = 0;
                releaseSpriteShow = false;
                calcFillImage(0);
                GameSoundEffectManager.play(this.releaseSound);
                releaseSprite.remove();
                this.getResourceModel().setReleaseDate(request.getReleaseDate());
                this.lastReleaseDate = TimeUtil.convertToLocalDate(this.getResourceModel().getReleaseDate());
            }
        }
        return releasedAmount;
    }

    public static Group makeIcon(Sprite sprite) {
        Group group = new Group();
        Image stone = new Image(new SpriteDrawable(sprite));
        group.addActor(stone);
        group.setSize(stone.getPrefWidth(), stone.getPrefHeight());
        // Scales the icon to 0.1 × Constants.r of its natural size.
        group.setScale(.1F * Constants.r);
        return group;
    }

    protected Group getReleaseImg() {
        return makeIcon(getSpriteRelease());
    }

    protected abstract Sprite getSpriteRelease();

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // Opening the buttons of a normal-status building also collects anything already flagged
        // as ready.
        if (statusEnum == StatusEnum.inNormal) {
            if (releaseSpriteShow) {
                release();
            }
            {
                MyGameTextButton release = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.release"), SkinStyle.blue);
                release.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onReleaseClick();
                        super.clicked(event, x, y);
                    }
                });
                uiButtonGroup.addActor(release);
            }
            {
                MyGameTextButton releaseAll = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.releaseAll"), SkinStyle.blue);
                releaseAll.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onReleaseAllClick();
                        super.clicked(event, x, y);
                    }
                });
                uiButtonGroup.addActor(releaseAll);
            }
        }
    }

    public void onReleaseAllClick() {
        // Every actor of this building's type is cast to ResourceBaseVillage. Each one in normal
        // status adds an entry to the batch request, even if it releases 0, and is released
        // locally without its own server call. The local amounts are summed for comparison with
        // the server.
        Map<Long, BaseObjectActor> longBaseObjectActorMap = WorldScreen.instance.gamePlayInfo.mapTypes.get(this.model.getType());
        ReleaseAllRequest releaseAllRequest = new ReleaseAllRequest();
        releaseAllRequest.setRelease(new Array<ReleaseModelRequest>());
        releaseAllRequest.setSessionId(UserData.getSessionId());
        int releaseAll = 0;
        for (BaseObjectActor baseObjectActor : longBaseObjectActorMap.values()) {
            ResourceBaseVillage resourceBaseVillage = (ResourceBaseVillage) baseObjectActor;
            if (resourceBaseVillage.statusEnum == StatusEnum.inNormal) {
                ReleaseModelRequest releaseRequest = new ReleaseModelRequest();
                releaseRequest.setEntityId(baseObjectActor.model.getId());
                releaseRequest.setReleaseDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
                releaseAllRequest.getRelease().add(releaseRequest);
                int release = resourceBaseVillage.release(false);
                releaseAll += release;
            }
        }
        final int finalReleaseAll = releaseAll;
        System.out.println("----------------------------------------------");
        System.out.println("client:" + releaseAll);
        // The request is sent only if at least one building was in normal status.
        if (releaseAllRequest.getRelease().size > 0) {
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.releaseAllResource(releaseAllRequest, new ICallbackService<ReleaseResponse>() {

                @Override
                public void successful(HttpStatus httpStatus, ReleaseResponse result) {
                    // The correction is posted to the application thread before touching actors.
                    // The difference between the server total and the local sum is credited
                    // through this actor alone; for example, a local sum of 900 and a server total
                    // of 950 credits 50 here.
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {
                                Integer releaseValue = result.getReleaseValue();
                                System.out.println("server:" + releaseValue);
                                if (finalReleaseAll != releaseValue) {
                                    ResourceBaseVillage.this.currentVal = releaseValue - finalReleaseAll;
                                    applyUiResource();
                                    ResourceBaseVillage.this.currentVal = 0;
                                }
                            }
                        }
                    });
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    if (currentScreen == WorldScreen.instance) {
                        DefaultICallbackService.getInstance().failed(exception, getClass().getName() +
                                " on releaseResource");
                    }
                }
            });
        }
    }

    protected void onReleaseClick() {
        release();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            // Only in normal mode, while the icon is hidden and the building is idle with a known
            // release date. The threshold is checked against the value computed on an earlier
            // frame: once currentVal reaches 2% of capacity (20 for capacity 1000), the icon is
            // shown. Otherwise currentVal is refreshed for the next frame.
            if (!releaseSpriteShow && statusEnum == StatusEnum.inNormal && lastReleaseDate != 0) {
                if (currentVal != 0 && currentVal >= ((getResourceModel().getCapacity() + .0F) * 0.02F)) {
                    WorldScreen.instance.upEffectStage.addActor(releaseSprite);
                    releaseSpriteShow = true;
                } else {
                    currentVal = getCurrentValue();
                }
            }
        }
    }

    @Override
    public boolean remove() {
        // Unregisters from the shared map and takes the icon off the effect stage before the actor
        // itself is removed.
        WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().remove(model.getId());
        if(releaseSprite != null){
            releaseSprite.remove();
        }
        return super.remove();
    }

    @Override
    public void onBuyFinish() {
        // Production restarts from the moment a purchase or upgrade finishes, before the
        // superclass handles the event.
        refreshLastReleaseDate();
        super.onBuyFinish();
    }

    @Override
    public Object onUpgradeFinish(boolean levelUpHappened) {
        refreshLastReleaseDate();
        return super.onUpgradeFinish(levelUpHappened);
    }

    private void refreshLastReleaseDate() {
        // The round trip through the server date format keeps lastReleaseDate consistent with the
        // stored model date.
        this.getResourceModel().setReleaseDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
        this.lastReleaseDate = TimeUtil.convertToLocalDate(this.getResourceModel().getReleaseDate());
    }
}
