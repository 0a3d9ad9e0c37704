/*
 * Drives a tutorial pointer: a hand image that glides to registered actors step by step and waits
 * for the player to click them. Screens call registerActorsPointer to map each PointerEnum step to
 * the actors that complete it, and showPointers hands over a queue of steps that is consumed in
 * place. All state is static and shared. showPointersRecursive sends the pointer to the first
 * actor of the head step and hooks one click listener onto that step's actors. Each click pops the
 * head and schedules the next step. When the queue empties or a step has no actors, the pointer is
 * torn down and the stage's tutorial check runs.
 */
package com.telvatro.game.xaravan.gamePlay.ui.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointerTutorial {
    public static BaseObjectActor targetActor;
    private static Image pointerImage;
    private static Map<PointerEnum, List<Actor>> registerActorMapList;
    /**
     * The live step queue; it is the caller's list itself, and each click removes its head.
     */
    public static List<PointerEnum> enums;
    /**
     * A copy of the last requested steps that is only tested for emptiness and never cleared here,
     * so once any sequence has started, resetPointerIfHintActive always runs its cleanup.
     */
    public static List<PointerEnum> lastEnumSet;
    static ClickListener listener;
    public static PointerEnum pointerEnum;
    /**
     * Alias of the map's list for the current step, so clearing it also empties that step's
     * registrations.
     */
    static List<Actor> actorLastList;

    public static Map<PointerEnum, List<Actor>> getRegisterActorMapList() {
        if (registerActorMapList == null) {
            registerActorMapList = new HashMap<PointerEnum, List<Actor>>();
        }
        return registerActorMapList;
    }

    public static Image getPointerImage() {
        if (pointerImage == null) {
            pointerImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("HCursor")));
        }
        return pointerImage;
    }

    public static void dispose() {
        // Only forgets registrations; a pointer on stage, its listener and the step queue are left
        // as they are.
        getRegisterActorMapList().clear();
    }

    public static void showPointers(final List<PointerEnum> enums) {
        showPointers(enums, false);
    }

    public static void showPointers(final List<PointerEnum> enums, final boolean checkNew) {
        lastEnumSet = new ArrayList<PointerEnum>(enums);
        PointerTutorial.enums = enums;
        showPointersRecursive(checkNew);
    }


    private static void showPointersRecursive(final boolean checkNew) {
        Vector2 pos = new Vector2(0, 0);
        // getPointerImage creates an image when none exists, so this branch always runs. The old
        // pointer's position plus origin, which is its centre once set up below, becomes the start
        // point of the new one.
        if (getPointerImage() != null) {
            getPointerImage().clearActions();
            getPointerImage().remove();
            pos = new Vector2(getPointerImage().getX() + getPointerImage().getOriginX(), getPointerImage().getY() + getPointerImage().getOriginY());
        }

        // A pointer that was never placed sits at (0,0), so the first one appears at the centre of
        // the UI stage instead.
        if (pos.x == 0 && pos.y == 0) {
            pos.x = UIStage.instance.getWidth() / 2;
            pos.y = UIStage.instance.getHeight() / 2;
        }
        pointerImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("HCursor")));
        // Not touchable, so the pointer never catches a click meant for the actor beneath it.
        getPointerImage().setTouchable(Touchable.disabled);
        getPointerImage().setOrigin(Align.center);
        getPointerImage().scaleBy(Constants.r * 0.5f);
        getPointerImage().setPosition(pos.x, pos.y, Align.center);
        getPointerImage().setRotation(40);

        // With a null or empty queue, the new image is built but never added to the stage.
        if (enums != null && enums.size() > 0) {
            // Detaches the listener from the previous step's actors. SHOP, ACHIVMENT and
            // CLICK_SOLDIER_BUT keep their registrations, because actorLastList is the same list
            // that is stored in the map.
            if (listener != null && actorLastList != null) {
                for (final Actor actorLast : actorLastList) {
                    actorLast.removeListener(listener);
                }
                if(pointerEnum != PointerEnum.SHOP && pointerEnum != PointerEnum.ACHIVMENT&&pointerEnum != PointerEnum.CLICK_SOLDIER_BUT) {
                    actorLastList.clear();
                }
            }

            pointerEnum = enums.get(0);
            actorLastList = getRegisterActorMapList().get(pointerEnum);
            if (actorLastList != null && actorLastList.size() > 0) {
                final Actor actor = actorLastList.get(0);
                // Created with a placeholder target; the run action fills in the real one after
                // the 0.5 s delay, so the actor's stage position is read as late as possible.
                final MoveToAction moveToAction = Actions.moveTo(0, 0, 0.8f);
                // Timeline: a 0.5 s wait, a 0.8 s glide, three pulses of 1.5 s each, a 0.2 s fade,
                // then removal, about 6 s in all; the listener stays attached after the image is
                // gone.
                getPointerImage().addAction(
                        Actions.sequence(
                                Actions.delay(0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // localToStageCoordinates of (0,0) is the actor's
                                        // bottom-left corner in stage space, and the pointer's
                                        // centre is placed there.
                                        Vector2 newPos = actor.localToStageCoordinates(new Vector2());
                                        moveToAction.setPosition(newPos.x, newPos.y, Align.center);
                                    }
                                }),
                                moveToAction,
                                Actions.repeat(3, Actions.sequence(Actions.scaleBy(0.25f, 0.25f, 0.75f), Actions.scaleBy(-0.25f, -0.25f, 0.75f))),
                                Actions.fadeOut(0.2f),
                                Actions.removeActor()));
                UIStage.instance.addActor(getPointerImage());

                listener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Pops the head of the shared queue; every registered actor of the step
                        // carries this listener, so clicking any of them advances the sequence.
                        PointerEnum removeEnum = enums.remove(0);
                        if (enums.size() == 0) {
                            for (final Actor actorLast : actorLastList) {
                                actorLast.removeListener(listener);
                            }
                            if (getPointerImage() != null) {
                                getPointerImage().clearActions();
                                getPointerImage().remove();
                            }
                            // SHOP and ACHIVMENT keep their registrations for later sequences;
                            // other steps are dropped from the map once they finish.
                            if(removeEnum != PointerEnum.SHOP && removeEnum != PointerEnum.ACHIVMENT) {
                                actorLastList.clear();
                                getRegisterActorMapList().remove(removeEnum);
                            }
                            actorLastList = null;
                            targetActor = null;
                            listener = null;
                            UIStage.instance.findMoveListener().enableAutoUnSelect();
                            if (checkNew) {
                                UIStage.instance.tutorialListener.checkToFireTutorial();
                            }
                        } else {
                            // Deferred to the next frame so this click finishes dispatching before
                            // the next step moves the listeners and replaces the pointer.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    showPointersRecursive(checkNew);
                                }
                            });
                        }
                    }
                };
                if (actorLastList != null) {
                    if(isFirstListener(pointerEnum)){
                        // these actors must see the tutorial click before their own listeners
                        for (Actor actorLast : actorLastList) {
                                actorLast.getListeners().insert(0, listener);
                        }
                    }else {
                        for (Actor actorLast : actorLastList) {
                            actorLast.addListener(listener);
                        }
                    }
                }

            } else {
                // No actor is registered for the head step, so the pointer is torn down and
                // control goes back to the tutorial check without consuming the queue.
                if (getPointerImage() != null) {
                    getPointerImage().clearActions();
                    getPointerImage().remove();

                }
                if (actorLastList != null) {
                    actorLastList.clear();
                    actorLastList = null;
                }
                targetActor = null;
                listener = null;
                UIStage.instance.tutorialListener.checkToFireTutorial();
                UIStage.instance.findMoveListener().enableAutoUnSelect();
            }
        }
    }

    private static boolean isFirstListener(PointerEnum pointerEnum) {
       return pointerEnum==PointerEnum.CHOOSE_OPTION
               || pointerEnum==PointerEnum.BUY_ACCEPT
               || pointerEnum==PointerEnum.UPGRADE_BUT
               || pointerEnum==PointerEnum.MAKE_SOLDIER_BUT
               || pointerEnum == PointerEnum.CLICK_SOLDIER_BUT;
    }

    public static void registerActorsPointer(PointerEnum pointerEnum, Actor actor) {
        List<Actor> actors = getRegisterActorMapList().get(pointerEnum);
        if (actors == null) {
            actors = new ArrayList<Actor>();
            getRegisterActorMapList().put(pointerEnum, actors);
        }
        // There is no duplicate check, so the same actor can appear in a step's list more than
        // once.
        actors.add(actor);
    }

    public static void resetPointerIfHintActive() {

        if (lastEnumSet != null && lastEnumSet.size() > 0) {
            if (actorLastList != null) {
                for (final Actor actorLast : actorLastList) {
                    actorLast.removeListener(listener);
                }
                if(pointerEnum != PointerEnum.SHOP && pointerEnum != PointerEnum.ACHIVMENT) {
                    actorLastList.clear();
                }
                actorLastList = null;
            }
            listener = null;

            if (getPointerImage() != null) {
                getPointerImage().clearActions();
                getPointerImage().remove();

            }
            enums = null;
            targetActor = null;
        }
        // Runs whether or not a sequence was active; when the tutorial check returns true, message
        // 65 is dispatched with the localized hint text.
        if (UIStage.instance != null && UIStage.instance.tutorialListener != null && UIStage.instance.tutorialListener.checkToFireTutorial()) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("hintTahdid"));
        }
    }

    public static void showPointers(BaseObjectActor target, List<PointerEnum> enums) {
        targetActor = target;
        UIStage.instance.findMoveListener().unSelect();
        UIStage.instance.findMoveListener().manualSelectBuilding(target);
        // After the building is selected, the camera goes to the target's position without adding
        // its origin; the pointer sequence then starts with checkNew false.
        GamePlayGestureListener.instance.changePos(new Vector2(target.getX(), target.getY()));
        showPointers(enums);
    }


    public static void registerActorsPointer(PointerEnum pointerEnum, Actor actor, boolean force) {
        if(force){
            // force drops the step's existing list so the actor becomes its only registration; a
            // list already held as actorLastList is not affected.
            getRegisterActorMapList().remove(pointerEnum);
        }
        registerActorsPointer(pointerEnum,actor);
    }

}
