/*
 * Turns touch gestures into troop drops during an attack. A tap drops once at the tapped point; a
 * long press starts a timer that drops every 0.15 seconds at the latest pan or pinch point until a
 * fling or touch up stops it. Each drop maps the screen point to stage coordinates, then to cell
 * indices, moves it onto the border when outside the allowed range or to a nearby droppable spot
 * when blocked, and passes the resulting pixel point to releaseTroop. A refused drop blocks
 * further drops until the next touch up.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.logic.attack.DropWorldData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class AttackShabikhonListener extends GestureDetector {

    /**
     * True until the first drop after construction; used to play the drop-area effect once.
     */
    public static boolean firstShowNote;
    /**
     * Set by makeGesture, so it holds the listener of the most recently built detector; touchUp
     * and dispose reach it through here.
     */
    public static MyGesture gesture;
    /**
     * Gate checked by every drop; set from releaseTroop's result and set back to true on touch up.
     */
    public static boolean valid;

    public AttackShabikhonListener() {

        super(
                20,
                // halfTapSquareSize - squared distance between taps that will be recognized as a tap
                0.3f,
                // tapCountInterval - time in seconds that must pass for two touch down/up sequences to be detected as consecutive taps
                0.4f,
                // longPressDuration - the minimum length of a press until it is
                // considered a long press
                0.15f,
                // maxFlingDelay - the max time in seconds between the touch
                // down of the last pointer and the touch up of the first
                // pointer to be considered a fling.
                makeGesture()
        );

        // Reset for each new detector so the effect and drops start enabled.
        firstShowNote = true;
        valid = true;

    }

    /**
     * Static because it runs inside the super(...) arguments, where Java allows no instance calls.
     */
    private static MyGesture makeGesture() {
        gesture = new MyGesture();
        return gesture;
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {

        // super.touchUp may fire tap or fling first, so they see valid as it was; the reset below
        // applies to the next gesture.
        boolean ret = super.touchUp(x, y, pointer, button);

        // Runs on every release, even without a long press, so camera gestures are switched back
        // on each time.
        gesture.stopContinuesDrop();
        valid = true;

        return ret;
    }

    /**
     * Cancels the repeating drop so the timer stops calling it.
     */
    public void dispose() {
        gesture.dropTask.cancel();
    }

    public static class MyGesture implements GestureDetector.GestureListener {

        /**
         * Screen points: x1,y1 for the main pointer, x2,y2 for the second pointer during a pinch;
         * null means no point.
         */
        private Float x1, x2, y1, y2;

        /**
         * True while a long-press drop session runs; blocks a second long press and gates the pan
         * and pinch updates.
         */
        private boolean start;

        /**
         * Shared by tap, which calls run directly, and by the timer scheduled in longPress.
         */
        private final Timer.Task dropTask = new Timer.Task() {
            @Override
            public void run() {

                if (valid) {

                    Vector2 vector2 = null;

                    if (x1 != null && y1 != null) {
                        vector2 = WorldScreen.instance.gamePlayStage.screenToStageCoordinates(new Vector2(x1, y1));
                    }

                    // Checked after the first pointer, so during a pinch the second pointer wins.
                    if (x2 != null && y2 != null) {
                        vector2 = WorldScreen.instance.gamePlayStage.screenToStageCoordinates(new Vector2(x2, y2));
                    }

                    if (vector2 != null) {

                        // release mode 0 drops inside the home area
                        boolean b = ((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon.releaseIn == 0;

                        // Example: with releaseIn not 0, a point at cell index (40, 10) lies past
                        // i=36 and is moved to (36, 10) before release.
                        Vector2 calcPosition = calcPosition(vector2, b);

                        // Runs on the first drop only; the flag is cleared right after.
                        if (firstShowNote) {
                            WorldScreen.instance.groundEffectStage.dropAreaActor.runEffect(0.25F, 1f);
                            firstShowNote = false;
                        }

                        // A false result stops every later timer tick from dropping until touchUp
                        // sets valid again.
                        valid = UIStageAttackShabikhon.instance.normalModeShabikhon.releaseTroop(calcPosition.x, calcPosition.y, vector2);

                    }
                }

            }
        };

        /**
         * Returns the drop point unchanged when it lies inside the range on a droppable cell, the
         * border point when outside the range, or the pixel point of a nearby droppable spot when
         * the cell is blocked.
         */
        private Vector2 calcPosition(Vector2 dropPixelPosition, boolean inHome) {

            final Vector2 cellPathIndex = WorldIsometricUtil.toCellPathIndex(dropPixelPosition);

            Vector2 snapToBorder = snapToBorder(cellPathIndex.x, cellPathIndex.y, inHome);

            if (snapToBorder == null) { // cellPathIndex is not on border

                DropWorldData dropWorldData = WorldScreen.instance.dropWorldData;

                if (!dropWorldData.canDropIn((int) cellPathIndex.x, (int) cellPathIndex.y)) { // target not valid
                    Vector2 snapToNearestIndex = snapToNearestIndex(cellPathIndex, cellPathIndex.x, cellPathIndex.y, 1, inHome);

                    dropPixelPosition = WorldIsometricUtil.toPixelPositionFromIndex(snapToNearestIndex);
                }

            } else {
                dropPixelPosition = WorldIsometricUtil.toPixelPositionFromIndex(snapToBorder);
            }

            return dropPixelPosition;
        }

        /**
         * Clamps i to 0..36 and j to the mode's range, returning null when both already lie
         * inside; the bounds themselves count as inside. Outside home mode, (40, 10) gives (36,
         * 10), (-2, 50) gives (0, 36) and (5, 5) gives null. In home mode j runs from
         * cellyHomeStart to 93.
         */
        private Vector2 snapToBorder(float i, float j, boolean isInHome) {

            Vector2 ret = null;

            int minJIndex;
            int maxJIndex;

            final int minPathIIndex = 0;
            final int maxPathIIndex = 36;

            if (isInHome) {

                minJIndex = WorldIsometricUtil.WorldData.cellyHomeStart;
                maxJIndex = 93;

            } else {

                minJIndex = 0;
                maxJIndex = 36;

            }

            if (j < minJIndex) {

                if (i < 0) {
                    ret = new Vector2(minPathIIndex, minJIndex);
                } else if (maxPathIIndex < i) {
                    ret = new Vector2(maxPathIIndex, minJIndex);
                } else {
                    ret = new Vector2(i, minJIndex);
                }

            } else if (maxJIndex < j) {

                if (i < 0) {
                    ret = new Vector2(minPathIIndex, maxJIndex);
                } else if (maxPathIIndex < i) {
                    ret = new Vector2(maxPathIIndex, maxJIndex);
                } else {
                    ret = new Vector2(i, maxJIndex);
                }

            } else {

                if (i < 0) {
                    ret = new Vector2(minPathIIndex, j);
                } else if (maxPathIIndex < i) {
                    ret = new Vector2(maxPathIIndex, j);
                }

            }

            return ret;
        }

        /**
         * Looks around the floored cell for droppable neighbours. align 1 searches all eight;
         * other values are direction codes used on recursive calls: 8 is up (i-1), 16 down (i+1),
         * 4 left (j-1), 2 right (j+1), and diagonals combine them as 12, 10, 20 and 18. Straight
         * neighbours are tested with bit masks and diagonals with exact equality, so code 12
         * allows the up-left, up and left neighbours, while code 8 allows only up.
         */
        private Vector2 snapToNearestIndex(Vector2 currentIndex, float i_index, float j_index, int align, boolean isInHome) {

            Vector2 ret = null;

            int i = MathUtils.floor(i_index);
            int j = MathUtils.floor(j_index);

            // A point already outside the range is answered with its border point, which also ends
            // recursive chains that walk off the grid.
            Vector2 snapToBorder = snapToBorder(i_index, j_index, isInHome);

            if (snapToBorder == null) {

                DropWorldData worldData = WorldScreen.instance.dropWorldData;

                // Each suggestion keeps the original fraction on one axis and uses the
                // whole-number edge facing the free neighbour on the other: for (4.3, 7.6), a free
                // up neighbour gives (4, 7.6) and a free right neighbour gives (4.3, 8).
                Array<Vector2> suggestions = new Array<Vector2>(8);

                // TUA
                if (((align == 1) || (align == 12)) && worldData.canDropIn(i - 1, j - 1)) {
                    suggestions.add(new Vector2(i, j));
                }

                // TA
                if (((align == 1) || ((align & 8) == 8)) && worldData.canDropIn(i - 1, j)) {
                    suggestions.add(new Vector2(i, j_index));
                }

                // TDA
                if (((align == 1) || (align == 10)) && worldData.canDropIn(i - 1, j + 1)) {
                    suggestions.add(new Vector2(i, j + 1));
                }

                // LA
                if (((align == 1) || ((align & 4) == 4)) && worldData.canDropIn(i, j - 1)) {
                    suggestions.add(new Vector2(i_index, j));
                }

                // RA
                if (((align == 1) || ((align & 2) == 2)) && worldData.canDropIn(i, j + 1)) {
                    suggestions.add(new Vector2(i_index, j + 1));
                }

                // BLA
                if (((align == 1) || (align == 20)) && worldData.canDropIn(i + 1, j - 1)) {
                    suggestions.add(new Vector2(i + 1, j));
                }
                // BA
                if (((align == 1) || ((align & 16) == 16)) && worldData.canDropIn(i + 1, j)) {
                    suggestions.add(new Vector2(i + 1, j_index));
                }

                // BRA
                if (((align == 1) || (align == 18)) && worldData.canDropIn(i + 1, j + 1)) {
                    suggestions.add(new Vector2(i + 1, j + 1));
                }

                if (suggestions.size > 0) {

                    if (suggestions.size == 1) {
                        ret = suggestions.get(0);
                    } else {

                        // Picks the smallest squared distance to the original point; with strict
                        // less-than, ties keep the earlier direction in the listed order.
                        Vector2 nearest = null;
                        Float minDes2 = null;

                        for (Vector2 suggestion : suggestions) {

                            float dst2 = currentIndex.dst2(suggestion);

                            if (minDes2 == null) {
                                minDes2 = dst2;
                                nearest = suggestion;
                            } else if (dst2 < minDes2) {
                                minDes2 = dst2;
                                nearest = suggestion;
                            }

                        }

                        ret = nearest;

                    }

                } else { // find recursively

                    // TUA - TOP UP
                    if ((((align == 1) || (align == 12))) && !worldData.canDropIn(i - 1, j - 1)) {
                        // Each direction code allows only steps that move the same way, so i and j
                        // change monotonically and the chain ends once snapToBorder sees the point
                        // leave the range.
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i - 1, j - 1, 12, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // TA - TOP
                    if ((((align == 1) || ((align & 8) == 8))) && !worldData.canDropIn(i - 1, j)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i - 1, j_index, 8, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // TDA - TOP DOWN
                    if (((align == 1) || (align == 10)) && !worldData.canDropIn(i - 1, j + 1)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i - 1, j + 1, 10, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // LDA - LEFT DOWN
                    if (((align == 1) || ((align & 4) == 4)) && !worldData.canDropIn(i, j - 1)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i_index, j - 1, 4, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // RDA - RIGHT DOWN
                    if (((align == 1) || ((align & 2) == 2)) && !worldData.canDropIn(i, j + 1)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i_index, j + 1, 2, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // BLA - BOTTOM LEFT
                    if (((align == 1) || (align == 20)) && !worldData.canDropIn(i + 1, j - 1)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i + 1, j - 1, 20, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // BA - BOTTOM
                    if (((align == 1) || ((align & 16) == 16)) && !worldData.canDropIn(i + 1, j)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i + 1, j_index, 16, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }
                    // BRA - BOTTOM RIGHT
                    if ((align == 1 || align == 18) && !worldData.canDropIn(i + 1, j + 1)) {
                        Vector2 suggestion = snapToNearestIndex(currentIndex, i + 1, j + 1, 18, isInHome);
                        if (suggestion != null) {
                            suggestions.add(suggestion);
                        }
                    }

                    if (suggestions.size > 0) {
                        if (suggestions.size == 1) {
                            ret = suggestions.get(0);
                        } else {

                            // Same nearest choice as above, now among the results of the recursive
                            // searches.
                            Vector2 nearest = null;
                            Float minDes2 = null;

                            for (Vector2 suggestion : suggestions) {
                                float dst2 = currentIndex.dst2(suggestion);

                                if (minDes2 == null) {
                                    minDes2 = dst2;
                                    nearest = suggestion;
                                } else if (dst2 < minDes2) {
                                    minDes2 = dst2;
                                    nearest = suggestion;
                                }

                            }

                            ret = nearest;

                        }

                    } else {

                        // null when no direction produced a result.
                        ret = null;

                    }
                }
            } else {
                ret = snapToBorder;
            }

            return ret;
        }

        /**
         * Callbacks in this listener all return false, so none of them marks the event handled.
         */
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        /**
         * Drops once immediately through run rather than the timer, then clears the point so a
         * later timer tick cannot reuse it.
         */
        @Override
        public boolean tap(float x, float y, int count, int button) {

            x1 = x;
            y1 = y;

            dropTask.run();

            x1 = y1 = null;

            return false;
        }

        @Override
        public boolean longPress(float x, float y) {

            // Ignored while a session is already running.
            if (start) {
                return false;
            }

            // Camera gestures are switched off for the session and switched back on in
            // stopContinuesDrop.
            GamePlayGestureListener.cameraActive = false;

            start = true;

            x1 = x;
            y1 = y;

            // release mode 2 does not drop continuously
            if (!(((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon.releaseIn == 2)) {
                // Delay 0 drops at once, then every 0.15 seconds until cancelled.
                Timer.schedule(dropTask, 0, 0.15f);
            }

            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {

            // A fling ends the session only if one is running.
            if (start) {
                stopContinuesDrop();
            }

            return false;
        }

        /**
         * Ends a session: re-enables the camera, forgets all pointer points and cancels the timer.
         */
        private void stopContinuesDrop() {

            GamePlayGestureListener.cameraActive = true;

            start = false;
            x1 = x2 = y1 = y2 = null;
            dropTask.cancel();
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {

            // Updated only while a session runs, so the repeated drop follows the finger.
            if (start) {
                x1 = x;
                y1 = y;
            }

            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

            // Records both pointers; dropTask uses the second one when it is set.
            if (start) {
                x1 = pointer1.x;
                y1 = pointer1.y;
                x2 = pointer2.x;
                y2 = pointer2.y;
            }

            return false;
        }

        @Override
        public void pinchStop() {

        }
    }

}
