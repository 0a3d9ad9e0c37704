/*
 * Builds a panel that lists every worker whose status is inWork, one row per worker showing the
 * building's name, its in-progress description and the remaining time, ordered by job end time.
 * make rebuilds the whole panel from scratch: calcHeight collects the busy workers and sizes the
 * panel, sortWorkers orders them, and the rows are laid out from the top down. act calls make
 * about once a second so the times count down. Clicking a row or its name button moves the camera
 * to that row's building, and close stops the refresh and detaches the panel.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WorkerActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.EntityLvlUIInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BaseInProgressRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WorkerBriefGroup extends Group {

    private float width=420f,height;
    private List<WorkerActor> inWork;
    float last;
    private Image bg;

    private boolean cancel=false;

    public WorkerBriefGroup() {
        cancel=false;
        bg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        bg.addAction(Actions.alpha(0.8f));
        make();
    }

    private void make() {
        inWork=new ArrayList<WorkerActor>();
        // clear removes every child, including bg, so each rebuild starts empty and bg is added
        // again below; inWork is reset first because calcHeight appends to it.
        clear();
        height =calcHeight();
        inWork=sortWorkers(inWork);

        setSize(width,height);
        bg.setSize(width, height);
        addActor(bg);

        MyGameTextButton btnExit = new MyGameTextButton("x", SkinStyle.red);
        btnExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                close();
            }
        });
        btnExit.setSize(32, 32);
        // The button is centred on the panel's top-left corner, so it overlaps that corner.
        btnExit.setPosition(0,height, Align.center);
        addActor(btnExit);

        if(inWork.size()==0){
            MyGameLabel noWorker = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.allWorkersIsFree"), SkinStyle.NORMALS, Color.BLACK);
            noWorker.setPosition(width / 2, height / 2, Align.center);
            addActor(noWorker);
        }else{
            for (int i = 0; i < inWork.size(); i++) {
                final WorkerActor worker = inWork.get(i);
                int type= worker.target.getModel().getType();
                int level=worker.target.getModel().getLevel();

                EntityLvlUIInfo entityLvlUIInfo= CatalogUtil.getEntityLvlInfo(new EntityLvl(type, level));

                Group grp=new Group();
                grp.setSize(width, 56);
                // Rows are 56 tall on a 60 pitch, starting 10 below the top; with 3 workers the
                // height is 194 and the row tops sit at 184, 124 and 64.
                grp.setPosition(0, (height-10)-(i*60), Align.topLeft);

                final BaseObjectActor target = (BaseObjectActor)worker.target;
                // This job record supplies the start and end dates used for the row's countdown.
                InProgressEntity inProgressEntity= WorldScreen.instance.gameInfo.finInProgressEntity(target.model.getEntity().getId());

                MyGameTextButton name = new MyGameTextButton(entityLvlUIInfo.getLocalName(), SkinStyle.blue);
                name.setSize(180,54);
                name.setPosition(10,28, Align.left);
                name.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        GameSoundEffectManager.play("sound/click.mp3");
                        moveCameraToTarget(target);
                    }
                });
                grp.addActor(name);

                MyGameLabel type1 = new MyGameLabel(((BaseInProgressRunnable)((BaseObjectActor) worker.target).runnable).getInProgressDesc(), SkinStyle.NORMALS, Color.BLACK);
                type1.setPosition(width - 100, 28, Align.right);
                grp.addActor(type1);

                long start= TimeUtil.convertToLocalDate(inProgressEntity.getStartDate());
                long end= TimeUtil.convertToLocalDate(inProgressEntity.getEndDate());

                long currentTime=TimeUtil.currentTimeMillis()-start;
                long costTime=(end-start);

                // Remaining seconds, with each term truncated separately; e.g. a 120000 ms job
                // that is 45500 ms in gives 120 - 45 = 75.
                String splitTime = TimeUtil.getSplitTime((costTime/1000)-(currentTime/1000));

                MyGameLabel time = new MyGameLabel(splitTime, SkinStyle.NORMALS, Color.BLACK);
                time.setPosition(width - 10, 28, Align.right);
                grp.addActor(time);

                // The whole row is clickable as well as the name button, and both centre the
                // camera on the same building.
                grp.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        moveCameraToTarget(target);
                    }
                });

                addActor(grp);
            }
        }
    }

    // orders workers by the end time of their current job
    private List<WorkerActor> sortWorkers(List<WorkerActor> timeTargetManagers) {
        // A TreeMap keyed by end time returns its values in ascending end order. Workers whose
        // jobs end in the same millisecond share a key, so only the last one put is kept.
        Map<Long, WorkerActor> sorted=new TreeMap<Long, WorkerActor>();
        for (int i = 0; i < timeTargetManagers.size(); i++) {
            WorkerActor worker = timeTargetManagers.get(i);
            BaseObjectActor target = (BaseObjectActor)worker.target;

            InProgressEntity inProgressEntity= WorldScreen.instance.gameInfo.finInProgressEntity(target.model.getEntity().getId());

            long end= TimeUtil.convertToLocalDate(inProgressEntity.getEndDate());
            sorted.put(end, worker);
        }

        List<WorkerActor> sortedList=new ArrayList<WorkerActor>();
        for (WorkerActor actor : sorted.values()) {
            sortedList.add(actor);
        }
        return sortedList;
    }

    private void moveCameraToTarget(BaseObjectActor target) {
        // Position plus origin gives the target's origin point in its parent's coordinates, and
        // that point becomes the new camera position.
        float x= target.getX() + target.getOriginX();
        float y= target.getY() + target.getOriginY();
        Vector2 vector2=new Vector2(x, y);
        WorldScreen.instance.gestureListener.changePos(vector2);
    }

    private float calcHeight() {
        // Each character under key 33 is cast to WorkerActor, so that list must hold only
        // WorkerActor instances.
        List<BaseCharacter> workers = WorldScreen.instance.gamePlayInfo.getBaseCharacterMap().get(33);
        for (int i = 0; i < workers.size(); i++) {
            WorkerActor w=(WorkerActor)workers.get(i);
            if(w.getStatusEnum().equals(StatusEnum.inWork)){
                inWork.add(w);
            }
        }
        // A height of 40 leaves room for the all-free message; otherwise it is 60 per row plus 14,
        // e.g. 2 workers give 134.
        return (inWork.size()==0)?40:(inWork.size()*60)+14;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshing runs only while the last rebuild found busy workers; once a rebuild finds
        // none, inWork stays empty and the panel stops updating until it is recreated.
        if(!cancel&&inWork.size()>0) {
            last += delta;
            // last adds up frame deltas and is reset to 0 rather than reduced by 1, so rebuilds
            // come slightly more than a second apart.
            if (last > 1) {
                last = 0;
                make();
            }
        }
    }

    public void cancel() {
        cancel=true;
    }

    public void close() {
        // cancel stops act from rebuilding before the children are cleared and the group is
        // detached.
        cancel();
        clear();
        remove();
    }
}
