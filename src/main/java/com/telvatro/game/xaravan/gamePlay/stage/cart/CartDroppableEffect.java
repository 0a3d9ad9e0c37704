/*
 * Builds the clickable card for one droppable effect in the attack screen and links its selection
 * to the shared NormalModeShabikhon panel. setModel must be called before getButtonUIContainer,
 * because the card reads the model's level and cell space. getButtonUIContainer stacks the art,
 * the frame and two labels in a group and wraps the group in the container that remove() later
 * detaches. Clicking the card toggles a looping orange and white pulse on the frame: one click
 * selects the card through initAbility, and the next click clears it through deSelect. run() is
 * the drop hook that subclasses call first, before they spawn their own actors.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.DroppableEffect;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

import java.util.List;

public class CartDroppableEffect extends DroppableEffect
{
    /**
     * Frame image drawn over the card art. Whether it has any running action is the card's only
     * record of being selected.
     */
    private Image currentBKImage;
    private Group cardGroup;
    /**
     * Wrapper returned by getButtonUIContainer. remove() detaches it, so it stays null until the
     * card UI has been built.
     */
    Container<Group> bC;
    private CharacterSupport place;

    public CharacterSupport getPlace() {
        return place;
    }

    public void setPlace(CharacterSupport place) {
        this.place = place;
    }
    protected Troop model;
    protected List<CharacterSupport> targetList;

    private Image tImage;

    /**
     * Starts true. When false, the card gets no click listener, run() skips the attack start, and
     * subclasses send spawned actors to defence instead of recording the drop.
     */
    protected boolean attacker = true;

    public boolean isAttacker() {
        return attacker;
    }

    public void setAttacker(boolean attacker) {
        this.attacker = attacker;
    }

    /**
     * Frame sprite is "cart00" plus the catalog's cards type for this type, and the art sprite is
     * "cart" plus the type itself, so type 506 looks up "cart506". Both images are sized inside a
     * 100x130 group.
     */
    public Container  getButtonUIContainer(final Integer type)
    {
        currentBKImage = new Image(new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart00" + GameCatalog.getInstance().getCardsType(type))));
        currentBKImage.setSize(100,130);
        currentBKImage.setPosition(0, 0, Align.bottomLeft);

        Sprite tRegion  = DynamicAsset.getInstance().getCartAtlas().createSprite("cart" + type);
        // TextureAtlas.createSprite returns null for a missing region, so a generic game-play
        // sprite stands in rather than the Image getting a null drawable.
        if (tRegion == null) {
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }

        tImage = new Image(new SpriteDrawable(tRegion));
        tImage.setSize(85,104);
        tImage.setPosition(50, 68, Align.center);
        cardGroup  = new Group();
        cardGroup.setSize(100,130);
        // The origin sits at the bottom centre, so the 1.11 selection scale grows the card upward
        // from its base instead of from its corner.
        cardGroup.setOrigin(Align.bottom);
        cardGroup.addActor(tImage);
        // The frame is added after the art so it draws on top; the two labels are added last and
        // draw above both.
        cardGroup.addActor(currentBKImage);

        MyGameLabel countLabel = new MyGameLabel( UIAssetManager.resourceBundle.get("bundle.level") + model.getLevel(), SkinStyle.NORMALS, Color.WHITE);
        countLabel.setPosition(60, 9, Align.bottom);
        cardGroup.addActor(countLabel);

        MyGameLabel spaceLabel = new MyGameLabel( model.getCellSpace() + "" , SkinStyle.smalldefault);
        spaceLabel.setPosition(19, 5, Align.bottom);
        cardGroup.addActor(spaceLabel);


        // One action object is built per card and reused on every selection: a 0.5 s fade to
        // orange, then 0.5 s back to white, repeated without end.
        final RepeatAction reColorAction = new RepeatAction();
        reColorAction.setCount(RepeatAction.FOREVER);
        final ColorAction oColorAction = new ColorAction();
        oColorAction.setDuration(0.5f);
        oColorAction.setColor(Color.ORANGE.cpy());
        final ColorAction wColorAction = new ColorAction();
        wColorAction.setDuration(0.5f);
        wColorAction.setColor(Color.WHITE.cpy());
        final  SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(oColorAction);
        sequenceAction.addAction(wColorAction);
        reColorAction.setAction(sequenceAction);
        bC = new Container<Group>(cardGroup).size(100,130);
        final CartDroppableEffect effect = this;


        // The cast requires the current world screen to be an AttackShabikhonScreen. The listener
        // is attached only for the attacker and only outside replay mode, so replayed or defending
        // cards cannot be clicked.
        if(((AttackShabikhonScreen)WorldScreen.instance).screenModeEnum!=ScreenModeEnum.attackReplayShabikhon && isAttacker())
        cardGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y)
            {

                // A running pulse means the card is already selected, so this click deselects it
                // and clears every menu selection.
                if(currentBKImage.getActions().size>0)
                {
                    deSelect();
                    UIStageAttackShabikhon.instance.normalModeShabikhon.deselectAllMenu();
                }
                else
                {
                    currentBKImage.addAction(reColorAction);
                    cardGroup.setScale(1.11f);
                    if(!isDroppped())
                    {
                        initAbility(effect);
                        // When the card is selected before it has been dropped, the panel entry
                        // keyed 10000 plus the type is removed; type 506 removes key 10506.
                        UIStageAttackShabikhon.instance.normalModeShabikhon.backgroundTroopPanelOutMap.remove(10000+type);
                    }
                }
            }
        });
        return  bC;
    }

    @Override
    public void deSelect() {
        // Stopping the pulse alone would leave the frame on whatever tint it had reached, so the
        // colour is reset to white and the scale to 1.
        currentBKImage.clearActions();
        currentBKImage.setColor(Color.WHITE);
        cardGroup.setScale(1f);
    }

    /**
     * Runs only for the attacker: it starts the attack and clears the menu selection before the
     * subclass spawns its actors.
     */
    public void run(NormalModeShabikhon normalModeShabikhon, final float x, final float y, Vector2 realXY) {
        if(isAttacker()) {
            normalModeShabikhon.gotoStartAttack();
            normalModeShabikhon.deselectAllMenu();
        }
    }

    /**
     * Makes the given effect the panel's single selected droppable and sets releaseIn to 2. It
     * clears the other selections first and always returns true.
     */
    public boolean initAbility(DroppableEffect droppableEffect) {
        UIStageAttackShabikhon.instance.normalModeShabikhon.deselectAllMenu();
        UIStageAttackShabikhon.instance.normalModeShabikhon.selectedDrppable = droppableEffect;
        UIStageAttackShabikhon.instance.normalModeShabikhon.releaseIn = 2;
        return true;
    }

    /**
     * Detaches the card container from the panel, only for the attacker, whose card UI was built
     * by getButtonUIContainer.
     */
    public void remove()
    {
        if(isAttacker())
        bC.remove();
    }

    public List<CharacterSupport> getTargetList() {
        return targetList;
    }

    public void setTargetList(List<CharacterSupport> targetList) {
        this.targetList = targetList;
    }

    public void setModel(Troop model) {
        this.model = model;
    }
}
