package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.telvatro.common.CommonUtil;

/**
 * The delay length is drawn again on construction and on every restart.
 */
public class RandomDelayAction extends DelayAction {

    private int step = 1;
    private final int start;
    private final int end;

    // start and end of time in milli second

    public RandomDelayAction(int start, int end) {
        this.start = start;
        this.end = end;

        randomDuration(this.step);

    }

    // start and end of time in milli second and step as milli second

    public RandomDelayAction(int start, int end, int step) {
        this.start = start;
        this.end = end;

        this.step = step;

        randomDuration(this.step);

    }


    @Override
    public void restart() {
        // The new duration is drawn before the base restart resets the elapsed time.
        randomDuration(this.step);
        super.restart();
    }

    private void randomDuration(int step) {

        // Works in whole steps. Example: start 1000, end 3000, step 500 gives 2 + nextInt(4), so
        // 2..5 steps, which is 1.0 to 2.5 s. end itself is never reached, and step must be
        // non-zero.
        long d = CommonUtil.randomSafe.nextInt(end / step - start / step) + start / step;

        setDuration(((step * d) / 1000f));

    }
}
