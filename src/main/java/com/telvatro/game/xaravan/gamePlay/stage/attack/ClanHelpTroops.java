/*
 * Drops a clan's help troops on the attack map. run places a flag actor at the drop point and
 * schedules one delayed action on it for each troop. Each action builds the troop's actor by
 * reflection from the catalog, wires up its targets and AI, adds it to the shared attacker list
 * and records a drop entry keyed by a sequence id from the attack screen. After scheduling, run
 * records the flag drop itself as a drop effect and removes the button container given through
 * setContainer.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ClanHelpFlagActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.lang.reflect.InvocationTargetException;

public class ClanHelpTroops extends  DroppableEffect{
    /**
     * Troop kinds to drop; each entry's count is how many actors of that kind run spawns.
     */
    private Array<ClanTroop> clanSoldier;
    /**
     * Flag actor placed by run; spawned troops use it as their support and place, and it holds
     * their delayed spawn actions.
     */
    private ClanHelpFlagActor helpFlagActor;
    /**
     * UI container removed from its parent once the flag is dropped; it may stay null.
     */
    private Container<Group> container;

    public ClanHelpTroops(Array<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }

    public Array<ClanTroop> getClanSoldier() {
        return clanSoldier;
    }

    public void setClanSoldier(Array<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }

    public ClanHelpFlagActor getHelpFlagActor() {
        return helpFlagActor;
    }

    public void setHelpFlagActor(ClanHelpFlagActor helpFlagActor) {
        this.helpFlagActor = helpFlagActor;
    }

    /**
     * Works on the screen's selected droppable rather than on this instance, and spawns only when
     * that droppable is a ClanHelpTroops; the dropped and clan-flag-used marks are set in either
     * case.
     */
    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon,float x, float y, final Vector2 realXY) {
        normalModeShabikhon.selectedDrppable.setDroppped(true);
        normalModeShabikhon.shabikhonScreen.attackResultInfo.setClanFlagUsed(true);
        if (normalModeShabikhon.selectedDrppable instanceof ClanHelpTroops) {
            final ClanHelpTroops clanHelpTroops = (ClanHelpTroops) normalModeShabikhon.selectedDrppable;
            final Vector2 dropPos = new Vector2(x, y);
            ClanHelpFlagActor clanHelpFlagActor = new ClanHelpFlagActor(dropPos);
            clanHelpTroops.setHelpFlagActor(clanHelpFlagActor);
            // The flag has to be on the stage, because the stage acts its actors each frame and so
            // runs their delayed actions.
            WorldScreen.instance.gamePlayStage.addActor(clanHelpFlagActor);
            // Running count of troops scheduled so far across all kinds; it sets each troop's
            // delay.
            float currentTime = 0;

            // troops are released one after another, a quarter second apart
            for (final ClanTroop clanTroop : clanHelpTroops.getClanSoldier()) {
                for (int j = 0; j < clanTroop.getCount(); j++) {
                    // Delay is the troop's overall index divided by four: counts of 2 and 1 give
                    // delays of 0, 0.25 and 0.5 seconds.
                    final float delay = currentTime / 4;
                    currentTime++;
                    clanHelpFlagActor.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            Troop troop = ClanActor.makeTroop(clanTroop);
                            try {
                                // Random offsets scatter troops around the flag: nextFloat times a
                                // third of the half cell, minus a sixth of it, lies in [-h/6,
                                // h/6), so a half width of 60 gives an x offset between -10 and
                                // 10.
                                float cellHalfWidth = WorldIsometricUtil.isoBound.cellHalfWidth / 3;
                                float cellHalfHeight = WorldIsometricUtil.isoBound.cellHalfHeight / 3;
                                float cellQuarterWidth = WorldIsometricUtil.isoBound.cellHalfWidth / 6;
                                float cellQuarterHeight = WorldIsometricUtil.isoBound.cellHalfHeight / 6;
                                // The catalog maps the entity type to an actor class, which needs
                                // a (Vector2, Troop, CharacterSupport, Float, Float) constructor
                                // and must be a BaseTroop, or the reflective call or the cast
                                // fails.
                                Class<? extends Actor> baseCpClamp = GameCatalog.getInstance().getActorType(troop.getEntity().getType());
                                final BaseTroop baseCharacter = (BaseTroop) baseCpClamp.getConstructor(Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class).
                                        newInstance(dropPos, troop, clanHelpFlagActor, CommonUtil.randomSafe.nextFloat() * cellHalfWidth - cellQuarterWidth, CommonUtil.randomSafe.nextFloat() * cellHalfHeight - cellQuarterHeight);
                                WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
                                // Each spawned troop takes the next id from the screen's shared
                                // counter; that id keys its drop record below.
                                normalModeShabikhon.shabikhonScreen.lastSequenceId++;
                                baseCharacter.sequenceId= normalModeShabikhon.shabikhonScreen.lastSequenceId;
                                // Favorites and targets are looked up in the attacker's maps by
                                // troop type.
                                baseCharacter.setFavorites(normalModeShabikhon.shabikhonScreen.attackerModel.attackerFavoriteMap.get(troop.getType()));
                                baseCharacter.setTargets(normalModeShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(troop.getType()));
                                baseCharacter.dropInHome = false;
                                baseCharacter.gotoAttackMode();
                                baseCharacter.place = clanHelpFlagActor;
                                baseCharacter.actArrow = baseCharacter.getActArrow(new Position(20,20), baseCharacter.getPosition());
                                baseCharacter.gotoIdleAct();
                                // The troop's current action is a one-step sequence that asks the
                                // AI for a new target when it runs.
                                SequenceAction sequenceAction = Actions.sequence();
                                sequenceAction.addAction(Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShabikhonAI.getInstance().findNewTarget(baseCharacter);
                                    }
                                }));

                                baseCharacter.setCurrentAction(sequenceAction);
                                baseCharacter.addAction(baseCharacter.getCurrentAction());
                                // Joining the attacker list lets later force-move effects redirect
                                // this troop.
                                normalModeShabikhon.attackerList.add(baseCharacter);

                                DropTroopDetail dropTroopDetail = new DropTroopDetail();
                                dropTroopDetail.id=baseCharacter.sequenceId;
                                // Drop time is milliseconds since the attack's recorded start.
                                dropTroopDetail.t= TimeUtil.currentTimeMillis()-normalModeShabikhon.shabikhonScreen.attackResultInfo.getStartMills();
                                dropTroopDetail.c= baseCharacter.troopModel.getType();

                                normalModeShabikhon.shabikhonScreen.attackResultInfo.getIdToClanDropTroopOut().put(baseCharacter.sequenceId,dropTroopDetail);
                                // Announces the new troop with message 3003 so that listeners for
                                // that code can react.
                                MessageManager.getInstance().dispatchMessage(3003,baseCharacter);

                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    })));
                }
            }
            // If no start time exists yet, the attack is started here; the flag's timestamp below
            // and the delayed troop records both subtract that start time.
            if (normalModeShabikhon.shabikhonScreen.attackResultInfo.getStartMills() ==null){
                normalModeShabikhon.gotoStartAttack();
            }
            // The world screen has to be the attack screen here, or this cast throws.
            AttackShabikhonScreen attackShabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;

            // The flag drop gets its own id from the attack screen's counter and is recorded as a
            // clan-flag drop effect with its map cell index.
            attackShabikhonScreen.lastSequenceId++;
            final int remember = attackShabikhonScreen.lastSequenceId ;

            DropEffectDetail dropEffectDetail = new DropEffectDetail();
            dropEffectDetail.id = remember;
            dropEffectDetail.c = DropEffectDetail.DROP_CLAN_FLAG;
            dropEffectDetail.t = TimeUtil.currentTimeMillis()-normalModeShabikhon.shabikhonScreen.attackResultInfo.getStartMills();
            Vector2 indexPosition = WorldIsometricUtil.toCellPathIndex(new Vector2(x,y));
            dropEffectDetail.pi  = indexPosition.x;
            dropEffectDetail.pj  = indexPosition.y;
            normalModeShabikhon.shabikhonScreen.attackResultInfo.getIdToDropEffect().put(remember,dropEffectDetail);

            // Removes the button container, if one was set, from its parent.
            if (container!=null)
                container.remove();

        }
    }

    public void setContainer(Container<Group> container) {
        this.container = container;
    }
}
