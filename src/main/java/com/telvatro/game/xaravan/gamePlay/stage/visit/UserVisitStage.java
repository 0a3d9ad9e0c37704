/*
 * Hosts the user-visit view. It publishes itself as the static instance, adds UserVisitMode as its
 * control layer, and sets an alpha shader from GamePlayAsset on its batch. Each show method adds a
 * panel with EffectUtil's effect and switches the screen to its UI listener. The building, clan
 * and league panels switch the screen back to the normal listener when closed; the rank panel has
 * no such override here.
 */
package com.telvatro.game.xaravan.gamePlay.stage.visit;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.screen.UserVisitScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuildingDetailsPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ClanPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.LeagueUserPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.RankPanel;
import com.telvatro.game.xaravan.gamePlay.ui.BasicNotification;
import com.telvatro.game.xaravan.util.EffectUtil;

public class UserVisitStage extends Stage {
    public static UserVisitStage instance;

    public Container<Actor> btnContainer = new Container<>();
    public UserVisitScreen screen;
    public UserVisitMode userVisitMode;
    private final BasicNotification basicNotification;


    public UserVisitStage(final UserVisitScreen screen) {
        // Assigned first, because the UserVisitMode built below reads
        // UserVisitStage.instance.btnContainer while it is being constructed.
        instance = this;
        basicNotification = new BasicNotification();
        this.screen = screen;
        userVisitMode = new UserVisitMode(getWidth(), getHeight());
        addActor(userVisitMode);
        userVisitMode.setVisible(true);
        // The shader must already be loaded in GamePlayAsset's AssetManager, whose get throws for
        // an asset that is not loaded.
        ShaderProgram alphaShader = GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        getBatch().setShader(alphaShader);
    }

    public void showBuildingDetailsPanel(BaseObjectActor baseObjectActor) {

        // The exit override restores the normal listener that the uiListenerActive call below
        // turned off.
        BuildingDetailsPanel buildingDetailsPanel = new BuildingDetailsPanel(getWidth(), getHeight(), baseObjectActor) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                UserVisitStage.instance.screen.normalListenerActive();
            }
        };
        EffectUtil.addActorEffect(buildingDetailsPanel);
        addActor(buildingDetailsPanel);
        screen.uiListenerActive();

    }

    public void showClanPanel(Integer clanId) {

        ClanPanel clanPanel = new ClanPanel(this, clanId) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                UserVisitStage.this.screen.normalListenerActive();
            }
        };
        EffectUtil.addActorEffect(clanPanel);
        addActor(clanPanel);
        screen.uiListenerActive();

    }
    public void showLeagueUserPanel() {
        // The size comes from the static instance, which is this stage once the constructor has
        // run.
        LeagueUserPanel userPanel = new LeagueUserPanel(UserVisitStage.instance.getWidth(), UserVisitStage.instance.getHeight()) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                UserVisitStage.this.screen.normalListenerActive();
            }
        };
        EffectUtil.addActorEffect(userPanel);

        addActor(userPanel);
        screen.uiListenerActive();

    }

    @Override
    public void dispose() {
        super.dispose();
        // The notification is disposed after the stage's own resources.
        basicNotification.dispose();
    }


    public void showRankPanel() {
        RankPanel rankPanel = new RankPanel(UserVisitStage.instance.getWidth(), UserVisitStage.instance.getHeight());
        EffectUtil.addActorEffect(rankPanel);
        addActor(rankPanel);
        screen.uiListenerActive();
    }
}
