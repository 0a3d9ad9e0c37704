/*
 * Shows a scrollable list of one group member's tournament matches: for each match that has a
 * percent, one row with the opponent's nickname, the percent and a three-star rating. The panel
 * title is that member's nickname, opponent names are looked up by user id in myGroup, and rows
 * fade and grow in one after another. initPanel is overridden to pass fixed layout values and two
 * nine-patch backgrounds to the fuller initPanel overload, and closing also re-enables the world
 * screen's normal listener.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentMatch;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.UserGroup;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;

import java.util.List;

public class DetailLeagueUserAttack extends AbstractPanel {
    private VerticalGroup verticalGroup;
    private UserGroup userGroup;
    /**
     * Members searched by getName to turn an opponent id into a nickname.
     */
    private List<UserGroup> myGroup;

    public DetailLeagueUserAttack(float stageWidth, float stageHeight, UserGroup userGroup, List<UserGroup> myGroup) {
        super(stageWidth, stageHeight);
        this.userGroup = userGroup;
        this.myGroup = myGroup;
        initPanel(690, 580);

    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        // The constructor's initPanel(690, 580) call lands here and is forwarded with the extra
        // fixed arguments and the two nine-patch backgrounds.
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70, 7, 7,
                7, new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    @Override
    protected void onExitClicked() {

        super.onExitClicked();
        // Runs after the inherited exit handling; WorldScreen.instance must exist whenever this
        // panel closes.
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(7).align(Align.topLeft));

        MyGameLabel title = new MyGameLabel(userGroup.getUserNikeName(), SkinStyle.DEFAULT);
        // The title container is 64 high and as wide as the label, padded 60 from the right.
        container.add(new Container<>(title).height(64).width(title.getWidth()).padTop(5).padRight(60).align(Align.top));

        fillCreateLeague(container);
    }

    private void fillCreateLeague(Stack container) {
        verticalGroup = new VerticalGroup();

        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        // Rows are filled before the scroll pane is placed in its 662 by 472 container, 85 below
        // the top.
        refreshData();

        container.addActor(new Container<>(scrollPane).size(662, 472).align(Align.top).padTop(85));
    }

    private void refreshData() {
        verticalGroup.clear();
        verticalGroup.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading") + " ...", SkinStyle.NORMALS, Color.BLACK));

        // Both drawables are created once and shared by every star image in all rows.
        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));
        verticalGroup.clear();


        Color color = Color.WHITE.cpy();

        // i counts every match, including those skipped for a null percent, so it also sets each
        // row's entrance delay.
        for (int i = 0; i < userGroup.getMatchList().size(); i++) {
            TournamentMatch match = userGroup.getMatchList().get(i);
            // Matches without a percent get no row at all.
            if (match.getPercent() != null) {
                Image img = new Image(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB));
                img.setSize(660, 70);

                Group group = new Group();
                group.setSize(660, 70);
                // Origin on the top edge, so the vertical scale grows the row downward while its
                // top stays fixed.
                group.setOrigin(Align.top);
                group.addActor(img);
                MyGameLabel nameWinner = new MyGameLabel(getName(match.getOpponent()), SkinStyle.NORMAL, color);
                nameWinner.setPosition(20, 20, Align.bottomLeft);
                group.addActor(nameWinner);
                MyGameLabel rotbe = new MyGameLabel(match.getPercent() + "%", SkinStyle.NORMAL, color);
                rotbe.setPosition(420, 20, Align.bottom);
                group.addActor(rotbe);

                HorizontalGroup horizontalGroup = new HorizontalGroup();
                for (int j = 0; j < 3; j++) {
                    // getStar filled stars come first, then empty ones, always three images in
                    // all: 2 stars gives filled, filled, empty.
                    if (j < match.getStar()) {
                        Image imageStar = new Image(drawable);
                        horizontalGroup.addActor(imageStar);
                    } else {
                        Image imageStar = new Image(drawableKhali);
                        horizontalGroup.addActor(imageStar);
                    }

                }

                horizontalGroup.setSize(horizontalGroup.getPrefWidth(), horizontalGroup.getPrefHeight());
                // Bottom-right corner at x 640, which leaves 20 pixels to the 660-wide row's right
                // edge.
                horizontalGroup.setPosition(640, 20, Align.bottomRight);
                group.addActor(horizontalGroup);
                // Each row starts invisible and waits 0.05 s per index (index 4 waits 0.2 s). It
                // then snaps its height scale to 0 and, over 0.1 s, scales to full size while
                // fading in.
                group.addAction(Actions.sequence(
                        Actions.alpha(0),
                        Actions.delay(0.05f * i),
                        Actions.parallel(
                                Actions.scaleTo(1, 0),
                                Actions.scaleTo(1, 1, 0.1f),
                                Actions.alpha(1, 0.1f)
                        )
                ));

                Container<Group> item = new Container<>(group).align(Align.topLeft).size(660, 70);
                verticalGroup.addActor(item);
            }
        }
    }

    /**
     * Returns the nickname of the first member whose id equals opponent, or an empty string if
     * none does; the loop variable hides the userGroup field inside this method.
     */
    private CharSequence getName(long opponent) {
        for (UserGroup userGroup : myGroup) {
            if (userGroup.getUserId() == opponent) {
                return userGroup.getUserNikeName();
            }
        }
        return "";

    }

}
