/*
 * Lists the clan troops held in the game info as a row of scrollable cards, each with a button
 * that removes one unit at a time. The constructor fixes the content height and calls initPanel.
 * fillPanel layers the close button, background, scroll pane and title into one Stack, and calls
 * fillTroops to build the cards and total the space they use. The title pairs the clan actor's
 * capacity with that used space. Each remove click updates LoadStage.gameInfo.clanSoldier, the
 * card and the title before it sends a kill request to the server.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.KillClanSoldierRequest;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class DonateToMePanel extends AbstractPanel {
    Label buildingTitle;
    /**
     * Row of troop cards inside the scroll pane; it is a field so fillTroops can clear and refill
     * it and click handlers can remove a card from it.
     */
    HorizontalGroup troopsHGroup = new HorizontalGroup();
    GameCatalog catalog = GameCatalog.getInstance();
    /**
     * Height of the panel content; the background and scroll area are each 100 less, which is 150
     * with the constructor's 250.
     */
    float contentHeightScaled = 0;


    public DonateToMePanel(float maxWidth, float maxHeight) {
        super(maxWidth, maxHeight);
        containerAlign = Align.center;
        // Set before initPanel so content built during panel setup uses 250 instead of the
        // initializer's 0.
        contentHeightScaled = 250;
        initPanel(800, contentHeightScaled);
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // After the base class handles the exit, input goes back to the world screen's normal
        // listener.
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        // The close button is pinned to the top-left corner, with its own width used as both width
        // and height.
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });



        Image bg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        bg.setColor(new Color(0x4c444fff));
        // Tinted inner background, 150 high for content height 250, starting 80 below the top and
        // inset 20 on each side; the scroll pane is placed 5 further in so the cards sit inside
        // it.
        container.add(new Container<Actor>(bg).fillX().height(contentHeightScaled - 100).align(Align.topLeft).padTop(80).padRight(20).padLeft(20));

        ScrollPane myTroopsSP = new ScrollPane(troopsHGroup);
        myTroopsSP.setPosition(0, 0, Align.bottomLeft);
        container.add(new Container<Actor>(myTroopsSP).size(800, contentHeightScaled - 100).align(Align.topLeft).padTop(85).padLeft(25));


        // Cards are built before the title because the title shows the space they occupy.
        int fullSpace = fillTroops();
        final Integer capacity = WorldScreen.instance.gamePlayInfo.getClanActor().model.getCapacity();

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        // The title reads capacity, then used space: capacity 20 with troops filling 15 cells
        // gives the bundle text followed by 20 / 15.
        buildingTitle = new Label(UIAssetManager.resourceBundle.get("clan.receivedTroops") + " " + capacity + " / " + fullSpace, UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

    }

    /**
     * Rebuilds the card row from WorldScreen's clanSoldier array and returns the cells the troops
     * occupy, summing cell count of the type times count over entries with nonzero count. For
     * example, 5 troops of a 1-cell type and 2 of a 5-cell type give 15. A null array gives an
     * empty row and 0.
     */
    private int fillTroops() {
        troopsHGroup.clear();
        int fullSpace = 0;
        if (WorldScreen.instance.gameInfo.clanSoldier == null) {
            fullSpace = 0;
        } else {
            Array<ClanTroop> troops = WorldScreen.instance.gameInfo.clanSoldier;
            for (final ClanTroop troopInfo : troops) {
                final int count = troopInfo.getCount();
                // Entries with zero count get no card and add nothing to the total.
                if(count == 0){
                    continue;
                }
                fullSpace += GameCatalog.getInstance().getEntityType().get(troopInfo.getSoldierType()).getCellCount() * troopInfo.getCount();

                final Group troopInfoGroup = new Group();
                troopInfoGroup.setSize(110, 135);

                Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
                currentBKImage.setSize(110, 135);
                currentBKImage.setPosition(0, 0, Align.bottomLeft);
                troopInfoGroup.addActor(currentBKImage);

                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(catalog.getSysName(troopInfo.getSoldierType()));
                // Falls back to a generic game sprite when no head sprite exists for the troop's
                // system name.
                if (tRegion == null) {
                    tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }
                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(100, 100);
                tImage.setPosition(5, 25, Align.bottomLeft);
                troopInfoGroup.addActor(tImage);

                // Level badge: a blue-tinted xp sprite with the troop level stacked on top, in the
                // card's bottom-left 40x40 corner.
                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
                final MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troopInfo.getSoldierLevel()), SkinStyle.smalldefault);
                Stack group = new Stack();
                group.setSize(40, 40);
                group.setPosition(0, 0, Align.bottomLeft);
                group.addActor(bgXp);
                group.addActor(xpLbl);
                troopInfoGroup.addActor(group);

                String strCount = "";
                // Negative counts show an empty label rather than a number.
                if (count > 0) {
                    strCount = "X" + count;
                }
                final MyGameLabel countLabel = new MyGameLabel(strCount, SkinStyle.smalldefault);
                // Anchored at y 140, the label's top sits 5 above the 135-high card.
                countLabel.setPosition(5, 140, Align.topLeft);
                troopInfoGroup.addActor(countLabel);

                MyGameTextButton btnRemoveFromQueue = new MyGameTextButton("-", SkinStyle.red);
                btnRemoveFromQueue.padBottom(25f);
                btnRemoveFromQueue.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        // Finds the entry in LoadStage's clanSoldier array by soldier type and
                        // level, taking the first match, and decrements that entry rather than the
                        // captured one.
                        ClanTroop toFind = null;
                        for (ClanTroop clanTroop : LoadStage.gameInfo.clanSoldier) {
                            if(clanTroop.getSoldierType() == troopInfo.getSoldierType() && clanTroop.getSoldierLevel() == troopInfo.getSoldierLevel()){
                                toFind = clanTroop;
                                break;
                            }
                        }
                        toFind.setCount(toFind.getCount() - 1);

                        // At zero the entry is dropped by identity and its card is removed from
                        // the row; otherwise only the count label changes.
                        if(toFind.getCount() == 0 ){
                            LoadStage.gameInfo.clanSoldier.removeValue(toFind, true);
                            troopsHGroup.removeActor(troopInfoGroup);
                        }else {
                            String strCount = "";
                            if(toFind.getCount() > 0){
                                strCount = "X" + toFind.getCount();
                            }
                            countLabel.setText(strCount);
                        }

                        // Recomputes used space from the updated array the same way fillTroops
                        // does, so the title reflects the removal without rebuilding the cards.
                        int newFillCount = 0;
                        for (ClanTroop troopInfo : LoadStage.gameInfo.clanSoldier) {
                            final int count = troopInfo.getCount();
                            if( count != 0){
                                newFillCount += GameCatalog.getInstance().getEntityType().get(troopInfo.getSoldierType()).getCellCount()*troopInfo.getCount();
                            }
                        }
                        final String newTitle = UIAssetManager.resourceBundle.get("clan.receivedTroops") + " " + WorldScreen.instance.gamePlayInfo.getClanActor().model.getCapacity() + " / " + newFillCount;
                        buildingTitle.setText(newTitle);
                        KillClanSoldierRequest request = new KillClanSoldierRequest();
                        request.setSessionId(UserData.getSessionId());
                        // Here troopInfo is again the card's captured entry, because the loop
                        // variable of the same name is out of scope; its id names the soldier in
                        // the request.
                        request.setClanSoldierId(troopInfo.getId());
                        // The request is sent after local state has already changed, and its
                        // result goes to the shared default callback.
                        GameService.killClanSoldier(request, DefaultICallbackService.getInstance());
                    }
                });
                btnRemoveFromQueue.setSize(40, 40);
                // The group still sits at 0,0 here, so getRight and getTop return 110 and 135,
                // which puts the button's top-right corner at 115,140, just past the card's
                // corner.
                btnRemoveFromQueue.setPosition(troopInfoGroup.getRight() + 5, troopInfoGroup.getTop() + 5, Align.topRight);
                troopInfoGroup.addActor(btnRemoveFromQueue);

                // Inserting at index 0 puts each new card first, so the row shows the array in
                // reverse order.
                troopsHGroup.addActorAt(0, troopInfoGroup);

            }
        }
        return fullSpace;
    }


}
