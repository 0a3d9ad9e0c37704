/*
 * Builds the selection popup for buildings seen while visiting another user's village. When a
 * building is selected, a new vertical group is created with the building's localized name and
 * level above a row of buttons. The group is placed in the visit stage's button container. Each
 * selection gets an info button, and a clan building also gets a button to visit the clan. Touch
 * handling sizes the tap area to the camera zoom and ignores the touch that ends a zoom gesture.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.stage.visit.UserVisitStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public class VisitUserSelectListener extends SelectListener {
    /**
     * Rebuilt on each selection and removed on unselect; it is null until the first selection.
     */
    protected VerticalGroup vGroup;
    private HorizontalGroup buttonHGroup;

    public VisitUserSelectListener() {
    }

    @Override
    protected void showUiButtons(SelectPropertyModel propertyModel) {
        // Must run first, because it creates the horizontal group that the buttons below are added
        // to.
        initButtonGroup(propertyModel);
        MyGameTextButton info = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.info"), SkinStyle.DEFAULT);
        final BaseObjectActor actor = propertyModel.actor;
        info.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UserVisitStage.instance.showBuildingDetailsPanel(actor);
                GameSoundEffectManager.play("sound/click.mp3");
                super.clicked(event, x, y);
            }
        });
        buttonHGroup.addActor(info);
        final GameInfo gameInfo = UserVisitStage.instance.screen.gameInfo;
        if (actor instanceof ClanActor) {
            // The clan button is added only when the visited user's game info has a clan with a
            // non-null id.
            if (gameInfo.clanInfo != null && gameInfo.clanInfo.getId() != null) {
                MyGameTextButton btnViewClan = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.visit"), SkinStyle.smalldefault);
                btnViewClan.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        UserVisitStage.instance.showClanPanel(gameInfo.clanInfo.getId());
                    }
                });
                buttonHGroup.addActor(btnViewClan);
            }
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Screen width is divided by 132 in integer math before scaling by zoom: a width of 1320
        // at zoom 1.5 gives 10 × 1.5 = 15, and a width of 1000 truncates to 7.
        setTapSquareSize(Gdx.graphics.getWidth() / 132 * GamePlayGestureListener.instance.camera.zoom);
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // When a zoom has just happened, this touch is not treated as a selection, and the flag is
        // reset so the next touch is handled normally.
        if (!GamePlayGestureListener.inZoom) {
            if (!isDragging()) {
                checkState(event, x, y);
            }
        } else {
            GamePlayGestureListener.inZoom = false;
        }
        super.touchUp(event, x, y, pointer, button);
    }


    public void initButtonGroup(SelectPropertyModel propertyModel) {
        BaseObjectActor actor = propertyModel.actor;
        String title = GameCatalog.getInstance().getLocalName(actor.model.getType());
        // A level of 0 or less leaves just the name; otherwise the level word and number are
        // appended right after a space, for example name + " " + level word + "3".
        if (actor.model.getLevel() > 0) {
            title += " " + UIAssetManager.resourceBundle.get("bundle.level") + actor.model.getLevel();
        }
        vGroup = new VerticalGroup();

        Label titleLabel = new Label(title, UIAssetManager.getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        vGroup.addActor(titleLabel);

        buttonHGroup = new HorizontalGroup().align(Align.bottom).padBottom(65).space(10);
        vGroup.addActor(buttonHGroup);
        Group container = new Group();
        container.addActor(vGroup);
        // Slides the group to y = 130 over 0.2 s with a pow5In ease.
        vGroup.addAction(Actions.moveTo(0, 130, .2f, Interpolation.pow5In));
        UserVisitStage.instance.btnContainer.setActor(container);
    }

    @Override
    public void unSelect() {
        super.unSelect();
        if (vGroup != null) {
            vGroup.remove();
        }
    }
}
