/*
 * Derives a level from total xp. Level n spans n*50 xp and so starts at 25*n*(n-1) total xp. The
 * constructor computes every field once, and each setter overwrites one field without recomputing
 * the others.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.rank;

public class LevelModel {

    private int level;
    private int xp;
    private int currentXpInLevel;
    private int remainXpToNextLevel;
    private int levelXp;
    private int xpDiffBetweenLevel = 50;
    private int lastLevelXp;

    public LevelModel(int xp) {

        // Each pass adds the previous level's span to lastLevelXp, then subtracts the new level's
        // span. For example, xp 120 ends at level 2 with lastLevelXp 50, currentXpInLevel 70,
        // remainXpToNextLevel 30 and levelXp 100.
        int tempXp = xp;
        // With xp 0 the loop runs once, giving level 1 and a 50-xp span. Negative xp skips the
        // loop, leaving level 0, levelXp 0, and currentXpInLevel equal to xp.
        while (tempXp >= 0) {
            lastLevelXp += level * xpDiffBetweenLevel;
            level++;
            tempXp -= level * xpDiffBetweenLevel;
        }
        this.xp = xp;
        currentXpInLevel = this.xp - lastLevelXp;
        remainXpToNextLevel = level * xpDiffBetweenLevel - currentXpInLevel;
        levelXp = currentXpInLevel + remainXpToNextLevel;

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getLevelXp() {
        return levelXp;
    }

    public void setLevelXp(int levelXp) {
        this.levelXp = levelXp;
    }

    public int getCurrentXpInLevel() {
        return currentXpInLevel;
    }

    public void setCurrentXpInLevel(int currentXpInLevel) {
        this.currentXpInLevel = currentXpInLevel;
    }

    public int getRemainXpToNextLevel() {
        return remainXpToNextLevel;
    }

    public void setRemainXpToNextLevel(int remainXpToNextLevel) {
        this.remainXpToNextLevel = remainXpToNextLevel;
    }
}
