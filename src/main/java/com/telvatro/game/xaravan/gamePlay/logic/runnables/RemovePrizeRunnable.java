/*
 * Removes a prize object from the world and grants its contents. run reads the prize's resource
 * amounts. For each positive amount it sends a message right away and builds a floating text
 * entry. The entries are then dispatched on a staggered delay, followed by a combined note.
 * Achievement and XP updates come next, and finally the prize leaves the in-progress list, the
 * entity collection and its parent through the actor's remove().
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.ShowResourceModel;
import com.telvatro.game.xaravan.net.gamePlayEntity.Prize;
import com.telvatro.game.xaravan.net.gamePlayEntity.PrizeWorse;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemovePrizeRunnable extends BaseInProgressRunnable {
    public RemovePrizeRunnable(BaseObjectActor baseObjectActor) {
        super(baseObjectActor);
    }

    @Override
    public String getInProgressDesc() {
        return UIAssetManager.resourceBundle.get("bundle.remove");
    }

    @Override
    public void run() {
        // Assumes the actor's model is a Prize; any other model makes this cast throw
        // ClassCastException.
        Prize prize = (Prize) baseObjectActor.getModel();
        PrizeWorse resources = prize.getWorse();
        List<ShowResourceModel> showResourceModels = new ArrayList<>();
        String note = "";
        // Each resource with an amount above zero dispatches an immediate message carrying that
        // amount and adds a line such as "+ 30" plus the localized name; zero or negative amounts
        // are skipped.
        if (resources.getWool() > 0) {
            MessageManager.getInstance().dispatchMessage(60, new Integer(resources.getWool()));
            ShowResourceModel resourceModel = new ShowResourceModel();
            resourceModel.setText("+ " + resources.getWool() + UIAssetManager.resourceBundle.get("wool"));
            resourceModel.setIcon(null);
            showResourceModels.add(resourceModel);
            note += resourceModel.getText() + "  ";
        }
        if (resources.getDiamond() > 0) {
            MessageManager.getInstance().dispatchMessage(62, new Integer(resources.getDiamond()));
            ShowResourceModel resourceModel = new ShowResourceModel();
            resourceModel.setText("+ " + resources.getDiamond() + UIAssetManager.resourceBundle.get("diamond"));
            resourceModel.setIcon(null);
            showResourceModels.add(resourceModel);
            note += resourceModel.getText() + "  ";
        }
        if (resources.getSalt() > 0) {
            MessageManager.getInstance().dispatchMessage(64, new Integer(resources.getSalt()));
            ShowResourceModel resourceModel = new ShowResourceModel();
            resourceModel.setText("+ " + resources.getSalt() + UIAssetManager.resourceBundle.get("salt"));
            resourceModel.setIcon(null);
            showResourceModels.add(resourceModel);
            note += resourceModel.getText() + "  ";
        }
        if (resources.getSkin() > 0) {
            MessageManager.getInstance().dispatchMessage(61, new Integer(resources.getSkin()));
            ShowResourceModel resourceModel = new ShowResourceModel();
            resourceModel.setText("+ " + resources.getSkin() + UIAssetManager.resourceBundle.get("skin"));
            resourceModel.setIcon(null);
            showResourceModels.add(resourceModel);
            note += resourceModel.getText() + "  ";
        }
        if (resources.getGold() > 0) {
            MessageManager.getInstance().dispatchMessage(63, new Integer(resources.getGold()));
            ShowResourceModel resourceModel = new ShowResourceModel();
            resourceModel.setText("+ " + resources.getGold() + UIAssetManager.resourceBundle.get("nip"));
            resourceModel.setIcon(null);
            showResourceModels.add(resourceModel);
            // Gold is the last entry, so no trailing spacer is appended to the note.
            note += resourceModel.getText();
        }

        // i is declared outside the loop so that its final value, the entry count, can time the
        // note afterward.
        int i = 0;
        for (; i < showResourceModels.size(); i++) {
            ShowResourceModel showResourceModel = showResourceModels.get(i);
            // Every entry gets the same anchor: x is the actor's x plus its origin x, and y is the
            // actor's y plus its width.
            showResourceModel.setPosition(new Vector2(baseObjectActor.getX() + baseObjectActor.getOriginX(), baseObjectActor.getY() + baseObjectActor.getWidth()));
            // Delays are staggered by 0.8 seconds per index; with three entries they go out at 0,
            // 0.8 and 1.6.
            MessageManager.getInstance().dispatchMessage(i * 0.8f, 69, showResourceModel);
        }
        // The note goes one slot after the last entry: with three entries i is 3, so it is sent at
        // 4 × 0.8 = 3.2 seconds. If no amount was positive, the note stays empty and nothing is
        // sent.
        if (!note.equals(""))
            MessageManager.getInstance().dispatchMessage(((float) (i + 1)) * 0.8f, 65, note);
        Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
        valueHolderMap.put(ValueHolderKey.removeCount, 1l);
        // Counts one removal toward the remove achievement, then adds one total unit of XP for the
        // prize's type.
        AchievementService.applyChange(AchievementAbleService.remove.name(), valueHolderMap);
        AchievementService.applyProgressXp(prize.getType(), Attribute.total, 1);
        // The actor's finish hook runs with false before the entity and the actor are discarded.
        baseObjectActor.onUpgradeFinish(false);
        WorldScreen.instance.gameInfo.inProgressEntity.removeValue(inProgressEntity, false);
        // The entity is dropped from the game's collection only after the in-progress entry, and
        // the actor is removed last.
        WorldScreen.instance.gameInfo.removeFromEntities(prize.getEntity());
        baseObjectActor.remove();
    }
}
