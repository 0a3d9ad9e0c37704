/*
 * Builds a credits overlay. The constructor derives a scaled screen size from the stage size and
 * the inherited ratio, then places a dark, clickable backdrop at the center. fillPanel then lays
 * out localized role headings and member names in three columns inside a fixed 780 by 650 group.
 * The backdrop, the full-screen group and the credits group each have a click listener. Each
 * listener plays the click sound and calls onExitClicked, which closes the panel through the base
 * class and turns the game screen's normal listeners back on.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import static com.telvatro.game.xaravan.util.ui.SkinStyle.NORMAL;
import static com.telvatro.game.xaravan.util.ui.SkinStyle.NORMALS;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class AboutPanel extends BaseMode  {

    /**
     * These are the stage size divided by the inherited ratio. fillPanel uses them to size the
     * full-screen group and to center the credits group inside it.
     */
    private final float scaledScreenWidth;
    private final float scaledScreenHeight;


    /**
     * Example: with a 1920 by 1080 stage and a ratio of 1.5, the scaled size is 1280 by 720, so
     * the credits group's center lands at 640, 360.
     */
    public AboutPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        this.scaledScreenWidth = stageWidth / ratio;
        this.scaledScreenHeight = stageHeight / ratio;
        // This runs after the scaled fields are assigned, because fillPanel reads them. The
        // backdrop is placed before the credits content.
        placeBar(makeModal(), Align.center);
        fillPanel();
    }

    /**
     * Returns a fixed container of 1664 by about 936 that holds the inner panel patch. Clicking it
     * plays the click sound and exits, so a tap on the backdrop closes the panel.
     */
    @Override
    protected WidgetGroup makeModal() {
        Image image = new Image(UIAssetManager.graphics.createPatch("innerPanel"));
        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });

        // The tint multiplies the patch colors by zero, so the patch draws black at 95 percent
        // opacity regardless of its art.
        image.setColor(new Color(0F, 0F, 0F, .95F));
        return new Container<>(image).size(1664f, 935.99994f);

    }

    /**
     * Each section is a yellow heading anchored by its top-right corner at a column's right edge.
     * Its names sit 40 units further left and 40 units lower. They are either single labels or
     * rows in a right-aligned VerticalGroup with 7 units between rows. Column right edges are at x
     * 780, 480 and 180 inside the group, and headings step down from y 550.
     */
    protected void fillPanel() {
        WidgetGroup mainGroup = new WidgetGroup();
        // The screen-sized outer group also listens for clicks, so clicking anywhere on it exits
        // too.
        mainGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });
        // This gives the outer group the scaled screen size computed in the constructor.
        mainGroup.setSize(scaledScreenWidth, scaledScreenHeight);

        WidgetGroup group = new WidgetGroup();
        group.setSize(780, 650);
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });

        MyGameLabel aboutXaravan = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.aboutXaravan"), NORMAL);
        // The title is centered horizontally at x 390, with its top on the group's top edge at y
        // 650.
        aboutXaravan.setPosition(group.getWidth() / 2, group.getHeight(), Align.top);
        group.addActor(aboutXaravan);

        MyGameLabel tahayekonandegan = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tahayekonandegan"), NORMALS, Color.YELLOW);
        // Example: this heading's top-right corner is at 780, 550, and the names under it start at
        // x 740, y 510.
        tahayekonandegan.setPosition(group.getWidth(), group.getHeight() - 100, Align.topRight);
        group.addActor(tahayekonandegan);
        // Align.right keeps each row's right end flush, so names of different widths line up under
        // the heading.
        VerticalGroup verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 40, group.getHeight() - 140, Align.topRight);
        MyGameLabel parsnip = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.parsnip"), NORMALS);
        verticalGroup.addActor(parsnip);
        group.addActor(verticalGroup);

        MyGameLabel sponsor = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.sponsor"), NORMALS, Color.YELLOW);
        sponsor.setPosition(group.getWidth(), group.getHeight() - 200, Align.topRight);
        group.addActor(sponsor);

        MyGameLabel tulo = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member01"), NORMALS);
        MyGameLabel samanfirouzi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member02"), NORMALS);
        MyGameLabel raminjahanpeyma = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member03"), NORMALS);
        // The verticalGroup variable is reused for each list. The previous group is already added
        // to group, so only the reference changes.
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 40, group.getHeight() - 240, Align.topRight);
        verticalGroup.addActor(tulo);
        verticalGroup.addActor(samanfirouzi);
        verticalGroup.addActor(raminjahanpeyma);
        group.addActor(verticalGroup);

        MyGameLabel projectManager = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.projectManager"), NORMALS, Color.YELLOW);
        projectManager.setPosition(group.getWidth(), group.getHeight() - 360, Align.topRight);
        group.addActor(projectManager);
        // A new label is made for each repeated name because a scene2d actor has only one parent.
        // Adding the earlier label here would pull it out of the list above.
        samanfirouzi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member02"), NORMALS);
        samanfirouzi.setPosition(group.getWidth() - 40, group.getHeight() - 400, Align.topRight);
        group.addActor(samanfirouzi);

        MyGameLabel serverManager = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.serverManager"), NORMALS, Color.YELLOW);
        serverManager.setPosition(group.getWidth(), group.getHeight() - 460, Align.topRight);
        group.addActor(serverManager);
        raminjahanpeyma = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member03"), NORMALS);
        raminjahanpeyma.setPosition(group.getWidth() - 40, group.getHeight() - 500, Align.topRight);
        group.addActor(raminjahanpeyma);

        MyGameLabel seniorDeveloper = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.seniorDeveloper"), NORMALS, Color.YELLOW);
        seniorDeveloper.setPosition(group.getWidth(), group.getHeight() - 560, Align.topRight);
        group.addActor(seniorDeveloper);
        MyGameLabel ehsanGhanadpour = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member04"), NORMALS);
        ehsanGhanadpour.setPosition(group.getWidth() - 40, group.getHeight() - 600, Align.topRight);
        group.addActor(ehsanGhanadpour);

        MyGameLabel gameDesigner = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.gameDesigner"), NORMALS, Color.YELLOW);
        // Second column: headings at x 480 and names at x 440, with headings stepping down from y
        // 550.
        gameDesigner.setPosition(group.getWidth() - 300, group.getHeight() - 100, Align.topRight);
        group.addActor(gameDesigner);
        samanfirouzi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member02"), NORMALS);
        samanfirouzi.setPosition(group.getWidth() - 340, group.getHeight() - 140, Align.topRight);
        group.addActor(samanfirouzi);

        MyGameLabel senario = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.senario"), NORMALS, Color.YELLOW);
        senario.setPosition(group.getWidth() - 300, group.getHeight() - 190, Align.topRight);
        group.addActor(senario);
        MyGameLabel sobhan = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member05"), NORMALS);
        sobhan.setPosition(group.getWidth() - 340, group.getHeight() - 230, Align.topRight);
        group.addActor(sobhan);

        MyGameLabel characterDesigner = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.characterDesigner"), NORMALS, Color.YELLOW);
        characterDesigner.setPosition(group.getWidth() - 300, group.getHeight() - 280, Align.topRight);
        group.addActor(characterDesigner);
        MyGameLabel kamali = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member06"), NORMALS);
        kamali.setPosition(group.getWidth() - 340, group.getHeight() - 320, Align.topRight);
        group.addActor(kamali);

        MyGameLabel developerTeam = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.developerTeam"), NORMALS, Color.YELLOW);
        developerTeam.setPosition(group.getWidth() - 300, group.getHeight() - 370, Align.topRight);
        group.addActor(developerTeam);
        samanfirouzi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member02"), NORMALS);
        ehsanGhanadpour = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member04"), NORMALS);
        raminjahanpeyma = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member03"), NORMALS);
        MyGameLabel mohsenShabani = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member07"), NORMALS);
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 340, group.getHeight() - 410, Align.topRight);
        // Rows appear top to bottom in addActor order, so this list shows member04 first even
        // though member02 was created first.
        verticalGroup.addActor(ehsanGhanadpour);
        verticalGroup.addActor(samanfirouzi);
        verticalGroup.addActor(raminjahanpeyma);
        verticalGroup.addActor(mohsenShabani);
        group.addActor(verticalGroup);

        MyGameLabel music = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.music"), NORMALS, Color.YELLOW);
        music.setPosition(group.getWidth() - 300, group.getHeight() - 550, Align.topRight);
        group.addActor(music);
        MyGameLabel omid = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member08"), NORMALS);
        omid.setPosition(group.getWidth() - 340, group.getHeight() - 590, Align.topRight);
        group.addActor(omid);

        MyGameLabel dba = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.dba"), NORMALS, Color.YELLOW);
        // Third column: headings at x 180 and names at x 140.
        dba.setPosition(group.getWidth() - 600, group.getHeight() - 100, Align.topRight);
        group.addActor(dba);
        ehsanGhanadpour = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member04"), NORMALS);
        raminjahanpeyma = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member03"), NORMALS);
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 640, group.getHeight() - 140, Align.topRight);
        // member03 is added first, so it is the top row of this list.
        verticalGroup.addActor(raminjahanpeyma);
        verticalGroup.addActor(ehsanGhanadpour);
        group.addActor(verticalGroup);

        MyGameLabel mModelAnim = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.3dModelAnim"), NORMALS, Color.YELLOW);
        mModelAnim.setPosition(group.getWidth() - 600, group.getHeight() - 210, Align.topRight);
        group.addActor(mModelAnim);
        MyGameLabel rezahadadpour = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member09"), NORMALS);
        MyGameLabel hamidhaghani = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member10"), NORMALS);
        MyGameLabel rezakhodadadi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member11"), NORMALS);
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 640, group.getHeight() - 250, Align.topRight);
        verticalGroup.addActor(rezahadadpour);
        verticalGroup.addActor(hamidhaghani);
        verticalGroup.addActor(rezakhodadadi);
        group.addActor(verticalGroup);

        MyGameLabel test = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tester"), NORMALS, Color.YELLOW);
        test.setPosition(group.getWidth() - 600, group.getHeight() - 360, Align.topRight);
        group.addActor(test);
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 640, group.getHeight() - 400, Align.topRight);
        MyGameLabel sobhan1 = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member12"), NORMALS);
        MyGameLabel mehdisadeghi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member13"), NORMALS);
        MyGameLabel rezamahmodi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member14"), NORMALS);
        MyGameLabel samanehchalaki = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member15"), NORMALS);
        MyGameLabel alijahan = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member16"), NORMALS);
        // member13 is added before member12, so member13 is the top row.
        verticalGroup.addActor(mehdisadeghi);
        verticalGroup.addActor(sobhan1);
        verticalGroup.addActor(rezamahmodi);
        verticalGroup.addActor(samanehchalaki);
        verticalGroup.addActor(alijahan);
        group.addActor(verticalGroup);

        MyGameLabel tashakor = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tashakor"), NORMALS, Color.YELLOW);
        tashakor.setPosition(group.getWidth() - 600, group.getHeight() - 570, Align.topRight);
        group.addActor(tashakor);
        verticalGroup = new VerticalGroup().align(Align.right).space(7f);
        verticalGroup.setPosition(group.getWidth() - 640, group.getHeight() - 610, Align.topRight);
        MyGameLabel hasanshirmohamadi = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.member17"), NORMALS);
        verticalGroup.addActor(hasanshirmohamadi);

        group.addActor(verticalGroup);


        // This centers the credits group in the outer group. Example: with a 1280 by 720 scaled
        // screen, the group spans x 250 to 1030 and y 35 to 685.
        group.setPosition(scaledScreenWidth / 2, scaledScreenHeight / 2, Align.center);
        mainGroup.addActor(group);
        // The outer group matches the scaled screen size and is passed to placeBar anchored by its
        // bottom-left corner, not its center.
        placeBar(mainGroup, Align.bottomLeft);
    }


    /**
     * This only delegates to the base class removal and returns its result.
     */
    @Override
    public boolean remove() {
        return super.remove();
    }

    /**
     * Every click listener in this panel ends here. It runs the base exit handling and then
     * closeMainPanel.
     */
    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        closeMainPanel();
    }

    private void closeMainPanel() {
        super.onExitClicked();
        // After closing, the game screen's normal listeners are reactivated through the stage's
        // shared instance, so input goes back to the game.
        UIStage.instance.gameScreen.normalListenerActive();
    }

}
