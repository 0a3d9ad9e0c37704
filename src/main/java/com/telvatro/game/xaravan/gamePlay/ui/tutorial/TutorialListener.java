/*
 * Drives a step-by-step tutorial through gdx-ai message 1, whose extra info is an Integer step id.
 * checkToFireTutorial inspects the buildings on the world map, picks the next step and dispatches
 * it. handleMessage is registered for message 1 in the constructor and answers each step by
 * showing a TutorialHint. The hint's OK click then starts a PointerTutorial sequence for that step
 * or, on first login, chains a second hint. Both methods need WorldScreen.instance and
 * TutorialHint.getInstance to be set up, and the tutorial on/off flag is stored in UserData.
 */
package com.telvatro.game.xaravan.gamePlay.ui.tutorial;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.listeners.MoveListener;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.NormalMode;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TutorialListener implements Telegraph {
    /**
     * Step ids are carried as the message's extra info and switched on directly in handleMessage;
     * their values are not contiguous.
     */
    public static final int FIRST_LOGIN = 0;
    public static final int BUY_WOOD_MAKER = 1;
    public static final int BUY_WOOD_STORAGE = 3;
    public static final int BUY_WORKER_HOME = 5;
    public static final int BUY_CAMP = 6;
    public static final int BUY_SOLDIER_MAKER = 7;
    public static final int BUY_ARCHER_TOWER = 8;
    public static final int BUY_WALL = 10;
    public static final int MAKE_SOLDIER = 11;
    public static final int LEVELUP_WOOD_MAKER = 4;
    /**
     * handleMessage has no case for this id, so it reaches the default branch.
     */
    private static final int FORCE_FINISH_WOOD_STORAGE = 9;
    private static final int ACHIEVEMENT = 12;

    /**
     * Limits the achievement hint dialog to once per listener object, after which ACHIEVEMENT
     * shows only pointers; the flag lives only in this field and is not written to UserData.
     */
    private boolean showAchivment = false;

    public TutorialListener() {
        // Subscribes to message 1 only, so each step id dispatched through MessageManager reaches
        // handleMessage.
        MessageManager.getInstance().addListener(this, 1);
    }

    // the tutorial flag is kept in the vibration setting
    public static void setEnableTutorial(boolean enableTutorial) {
        // Called with false by the hint's cancel button, and the data is saved right after the
        // flag is set.
        UserData.setEnableVibration(enableTutorial);
        UserData.saveData();
    }

    public boolean handleMessage(Telegram msg) {
        // Other message codes and telegrams without extra info are ignored; the cast unboxes the
        // Integer that this class's dispatchers send.
        if (1 == msg.message) {
            if (msg.extraInfo != null) {
                int tId = (int) msg.extraInfo;

                // Any current map selection is cancelled before each step is shown.
                MoveListener moveListener = UIStage.instance.findMoveListener();
                if (moveListener != null)
                    moveListener.undoSelected();

                switch (tId) {
                    // Two hints in a row: OK on the registration hint shows the suggestion hint,
                    // and OK on that one dispatches BUY_WOOD_MAKER, which comes back here as the
                    // wood maker hint.
                    case FIRST_LOGIN:
                        ClickListener clickListener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                ClickListener listener = new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        super.clicked(event, x, y);
                                        MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_WOOD_MAKER));
                                    }
                                };
                                TutorialHint.getInstance().showNewHint(listener, UIAssetManager.resourceBundle.get("bundle.tutrial.suggestTitle"), new String[]{
                                        UIAssetManager.resourceBundle.get("bundle.tutrial.suggest1"),
                                        UIAssetManager.resourceBundle.get("bundle.tutrial.suggest2"),
                                });
                            }
                        };
                        TutorialHint.getInstance().showNewHint(clickListener, UIAssetManager.resourceBundle.get("bundle.tutrial.registerTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.register1"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.register2"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.register3"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.register4"),

                        });

                        break;
                    case BUY_WOOD_MAKER:
                        ClickListener listener1 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                // The pointer steps are passed to PointerTutorial.showPointers in
                                // this order, and the list is built fresh on each OK click.
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.HOME_TAB);
                                pointerEnumList.add(PointerEnum.WOOD_MAKER_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener1, UIAssetManager.resourceBundle.get("bundle.tutrial.woodMakerTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.woodMaker1"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.woodMaker2"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.woodMaker3"),
                        });
                        break;
                    case BUY_WOOD_STORAGE:
                        ClickListener listener3 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.HOME_TAB);
                                pointerEnumList.add(PointerEnum.WOOD_STORAGE_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener3, UIAssetManager.resourceBundle.get("bundle.tutrial.woodStorageTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.woodStorage")
                        });
                        break;
                    case LEVELUP_WOOD_MAKER:
                        ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.UPGRADE_BUT);
                                pointerEnumList.add(PointerEnum.CHOOSE_OPTION);
                                pointerEnumList.add(PointerEnum.DO_UPGRADE_BUT);
                                // Targets the first actor stored under key 4 at click time; that
                                // map must not be empty then, or reading index 0 of its array
                                // throws.
                                PointerTutorial.showPointers(
                                        (BaseObjectActor) WorldScreen.instance.gamePlayInfo.mapTypes.get(4).values().toArray()[0], pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener, UIAssetManager.resourceBundle.get("bundle.tutrial.woodMakerLvl2Title"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.woodMakerLvl2")
                        });
                        break;
                    case BUY_WORKER_HOME:
                        ClickListener listener4 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                // Unlike the other shop steps, no tab pointer sits between SHOP
                                // and the item.
                                pointerEnumList.add(PointerEnum.WORKER_HOME_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener4, UIAssetManager.resourceBundle.get("bundle.tutrial.homeTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.home"),
                        });
                        break;
                    case BUY_CAMP:
                        ClickListener listener5 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.ATTACK_TAB);
                                pointerEnumList.add(PointerEnum.CAMP_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener5, UIAssetManager.resourceBundle.get("bundle.tutrial.campTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.camp1"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.camp2"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.camp3"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.camp4")
                        });
                        break;
                    case BUY_SOLDIER_MAKER:
                        ClickListener listener6 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.ATTACK_TAB);
                                pointerEnumList.add(PointerEnum.SOLDIER_MAKER_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener6, UIAssetManager.resourceBundle.get("bundle.tutrial.soldierMakerTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.soldierMaker")
                        });
                        break;
                    case BUY_ARCHER_TOWER:
                        ClickListener listener7 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.DEFENCE_TAB);
                                pointerEnumList.add(PointerEnum.ARCHER_TOWER_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener7, UIAssetManager.resourceBundle.get("bundle.tutrial.archerTowerTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.archerTower1"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.archerTower2"),

                        });
                        break;
                    case BUY_WALL:
                        ClickListener listener8 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.SHOP);
                                pointerEnumList.add(PointerEnum.DEFENCE_TAB);
                                pointerEnumList.add(PointerEnum.WALL_ITEM);
                                pointerEnumList.add(PointerEnum.BUY_ACCEPT);
                                PointerTutorial.showPointers(pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener8, UIAssetManager.resourceBundle.get("bundle.tutrial.wallTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.wall")
                        });
                        break;
                    case MAKE_SOLDIER:
                        ClickListener listener9 = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                                pointerEnumList.add(PointerEnum.MAKE_SOLDIER_BUT);
                                pointerEnumList.add(PointerEnum.CLICK_SOLDIER_BUT);
                                pointerEnumList.add(PointerEnum.EXIT_PANEL);
                                // Targets the first actor under key 6 at click time, so that map
                                // needs at least one entry when OK is clicked.
                                PointerTutorial.showPointers((BaseObjectActor)
                                        WorldScreen.instance.gamePlayInfo.mapTypes.get(6).values().toArray()[0], pointerEnumList);
                            }
                        };

                        TutorialHint.getInstance().showNewHint(listener9, UIAssetManager.resourceBundle.get("bundle.tutrial.makeSoldierTitle"), new String[]{
                                UIAssetManager.resourceBundle.get("bundle.tutrial.makeSoldier1"),
                                UIAssetManager.resourceBundle.get("bundle.tutrial.makeSoldier2"),

                        });
                        break;
                    case ACHIEVEMENT:

                        // Built before the check so both branches share it; the anonymous listener
                        // can capture it because it is never reassigned.
                        List<PointerEnum> pointerEnumList = new ArrayList<PointerEnum>();
                        pointerEnumList.add(PointerEnum.ACHIVMENT);
                        pointerEnumList.add(PointerEnum.GET_ACHIVMENT);

                        // Example: with NormalMode.totalReached 3 and adsCount 1 the count is 2,
                        // so the first time through, the hint is shown and its OK starts the
                        // pointers. With a count of 1, or on any later ACHIEVEMENT step, the
                        // pointers start at once with no hint.
                        if (!showAchivment && getTotalReachedAchievements() >= 2) {
                            ClickListener listener10 = new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    PointerTutorial.showPointers(pointerEnumList, true);
                                }
                            };

                            TutorialHint.getInstance().showNewHint(listener10, UIAssetManager.resourceBundle.get("bundle.tutrial.achievementTitle"), new String[]{
                                    UIAssetManager.resourceBundle.get("bundle.tutrial.achievement1"),
                                    UIAssetManager.resourceBundle.get("bundle.tutrial.achievement2"),

                            });

                            showAchivment = true;
                        } else
                            PointerTutorial.showPointers(pointerEnumList, true);


                        break;
                    default:
                        System.out.println();
                        break;
                }
            }
        }
        // Returns false in every case, whether or not a step was shown.
        return false;
    }

    public static boolean isEnableTutorial() {
        // Reads the same UserData field that setEnableTutorial writes, so anything that changes
        // the vibration setting also changes this result.
        return UserData.getEnableVibration();
    }

    /**
     * Walks a fixed order of building checks and dispatches at most one step id, returning true
     * only when it dispatched. The map keys used are 4 (woodmakers), 5, 10, 7, 6, 9 and 190, and
     * each must map to a present map, since size() is called on what get returns. dispatchMessage
     * with no delay is delivered at once, so the hint appears before this returns.
     */
    public boolean checkToFireTutorial() {
        Map<Long, BaseObjectActor> woodmakers = WorldScreen.instance.gamePlayInfo.mapTypes.get(4);
        // No actor under key 4 yet, so the first purchase step fires.
        if (woodmakers.size() < 1) {
            MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_WOOD_MAKER));
            return true;
        } else if (woodmakers.size() == 1 && ((BaseObjectActor) woodmakers.values().toArray()[0]).statusEnum == StatusEnum.inBuilding) {
            return false;
        } else {
            // Becomes false once any actor under key 4 has left inBuilding; since at least one
            // exists here, true means two or more are all still building.
            boolean woodMakerInBuilding = true;
            Iterator<BaseObjectActor> woodmakersIterator = woodmakers.values().iterator();
            while (woodmakersIterator.hasNext()) {
                if (woodmakersIterator.next().statusEnum != StatusEnum.inBuilding)
                    woodMakerInBuilding = false;
            }

            Map<Long, BaseObjectActor> woodStorages = WorldScreen.instance.gamePlayInfo.mapTypes.get(5);
            if (woodStorages.size() < 1) {
                // Without storages, this step needs a free worker and at least one wood maker that
                // is no longer inBuilding; otherwise it waits.
                if (checkFreeWorker())
                    return false;
                else if (!woodMakerInBuilding) {
                    MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_WOOD_STORAGE));
                    return true;
                } else
                    return false;

            } else if (woodStorages.size() < 2 && ((BaseObjectActor) woodStorages.values().toArray()[0]).statusEnum == StatusEnum.inBuilding) {
                MessageManager.getInstance().dispatchMessage(1, new Integer(FORCE_FINISH_WOOD_STORAGE));
                return true;
            }


            // Reads the same key 4 map again; any maker above level 1 clears needUPgrade, so only
            // a base whose makers are all at level 1 reaches the upgrade step.
            Map<Long, BaseObjectActor> upgradeWoodMaker = WorldScreen.instance.gamePlayInfo.mapTypes.get(4);
            boolean needUPgrade = true;
            Iterator<BaseObjectActor> upgradeWoodMakerIt = upgradeWoodMaker.values().iterator();
            while (upgradeWoodMakerIt.hasNext()) {
                if (upgradeWoodMakerIt.next().getModel().getLevel() > 1)
                    needUPgrade = false;
            }
            if (needUPgrade) {
                // Example: totalReached 2 and adsCount 2 give 0, so with a free worker
                // LEVELUP_WOOD_MAKER is sent, while a difference of 1 sends ACHIEVEMENT instead.
                if (getTotalReachedAchievements() > 0) {
                    MessageManager.getInstance().dispatchMessage(1, new Integer(ACHIEVEMENT));
                    return true;
                } else if (checkFreeWorker()) {
                    return false;
                } else {
                    MessageManager.getInstance().dispatchMessage(1, new Integer(LEVELUP_WOOD_MAKER));
                    return true;
                }
            } else {

                Map<Long, BaseObjectActor> archers = WorldScreen.instance.gamePlayInfo.mapTypes.get(10);
                // With no archers, only a free worker is needed; there is no achievement check on
                // this branch.
                if (archers.size() < 1) {
                    if (checkFreeWorker())
                        return false;
                    else {
                        MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_ARCHER_TOWER));
                        return true;
                    }
                } else {
                    // True when every archer is still inBuilding, and the camp step waits until at
                    // least one is done.
                    boolean archerInBuilding = true;
                    Iterator<BaseObjectActor> archerT = archers.values().iterator();
                    while (archerT.hasNext()) {
                        if (archerT.next().statusEnum != StatusEnum.inBuilding)
                            archerInBuilding = false;
                    }
                    Map<Long, BaseObjectActor> camps = WorldScreen.instance.gamePlayInfo.mapTypes.get(7);
                    if (!archerInBuilding && camps.size() < 1) {
                        if (getTotalReachedAchievements() > 0) {
                            MessageManager.getInstance().dispatchMessage(1, new Integer(ACHIEVEMENT));
                            return true;
                        } else if (checkFreeWorker()) {
                            return false;
                        } else {
                            MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_CAMP));
                            return true;
                        }

                    } else {
                        Map<Long, BaseObjectActor> soldierMakers = WorldScreen.instance.gamePlayInfo.mapTypes.get(6);
                        Iterator<BaseObjectActor> campsIT = camps.values().iterator();
                        // Stays true for an empty camps map, so with no camps the soldier-maker
                        // step cannot fire.
                        boolean campsInBuiding = true;
                        while (campsIT.hasNext()) {
                            if (campsIT.next().statusEnum != StatusEnum.inBuilding) {
                                campsInBuiding = false;
                                break;
                            }
                        }
                        if (soldierMakers.size() < 1 && !campsInBuiding) {
                            if (getTotalReachedAchievements() > 0) {
                                MessageManager.getInstance().dispatchMessage(1, new Integer(ACHIEVEMENT));
                                return true;
                            } else if (checkFreeWorker()) {
                                return false;
                            } else {
                                MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_SOLDIER_MAKER));
                                return true;
                            }
                        } else {
                            Iterator<BaseObjectActor> soldierMakersIT = soldierMakers.values().iterator();
                            // Stays true with no soldier makers, which keeps the wall step from
                            // firing.
                            boolean soildiersInBuilding = true;
                            while (soldierMakersIT.hasNext()) {
                                if (soldierMakersIT.next().statusEnum != StatusEnum.inBuilding) {
                                    soildiersInBuilding = false;
                                    break;
                                }
                            }

                            Map<Long, BaseObjectActor> walls = WorldScreen.instance.gamePlayInfo.mapTypes.get(9);
                            // The wall step is sent without a free-worker or achievement check.
                            if (walls.size() < 1 && !soildiersInBuilding) {
                                MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_WALL));
                                return true;
                            } else {
                                Map<Long, BaseObjectActor> workHomes = WorldScreen.instance.gamePlayInfo.mapTypes.get(190);
                                // Example: with all archers still inBuilding and no camps, each
                                // purchase step above stays blocked by the in-building flags and
                                // walls.size() is 0, so this returns false. Worker homes are
                                // offered only once a wall exists and fewer than two are held.
                                if (workHomes.size() < 2 && walls.size() > 0) {
                                    MessageManager.getInstance().dispatchMessage(1, new Integer(BUY_WORKER_HOME));
                                    return true;
                                } else
                                    return false;

                            }

                        }

                    }


                }
            }
        }
    }

    private int getTotalReachedAchievements() {
        // Example: totalReached 5 and adsCount 2 give 3; callers compare the result against 0, and
        // handleMessage compares it against 2.
        return NormalMode.totalReached - NormalMode.adsCount;
    }

    // true when no worker is free
    private boolean checkFreeWorker() {
        // Callers return false while this holds, so the steps that check it are held back.
        return WorldScreen.instance.gamePlayInfo.getFreeWorker().size() < 1;
    }
}
