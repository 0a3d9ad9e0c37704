/*
 * Player profile record: identity and contact strings, trophy and experience counters, ranks, win,
 * trade and upgrade counts, a news marker, stored time strings and three long durations. Every
 * member is a plain field with a getter and setter, with no validation or conversion, so dates and
 * times stay as unparsed strings.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class UserInfo {

    Long userId;
    String shield;
    String mobile;
    String email;
    /**
     * userName and nikName are separate fields; the accessor names keep the nikName spelling, so
     * callers must use getNikName and setNikName.
     */
    String userName;
    String nikName;
    /**
     * Kept as a raw String; nothing here parses or checks its format.
     */
    String registerDate;
    String googleId;
    /**
     * cup, xp, loseCup and gainCup start at 0. Every other boxed Integer below starts null, so
     * unboxing one such as attackWon into an int before it is set throws NullPointerException.
     */
    Integer cup = 0;
    Integer xp = 0;
    Integer loseCup = 0;
    Integer gainCup = 0;
    /**
     * Ranks are nullable Integer, so code comparing them must handle a missing rank rather than
     * assume 0.
     */
    Integer rankProgress;
    Integer rankAttack;
    Integer rankShop;
    Integer rankCard;
    Integer attackWon;
    Integer defenceWon;
    Integer buyCount;
    Integer sellCount;
    Integer upgradeCount;
    Integer newsMaxId;
    /**
     * Like waitStartTime, stored as text; any time arithmetic on it needs parsing elsewhere.
     */
    String lastGiftReceived;
    String waitStartTime;
    /**
     * Boxed Long values that start null; reading one into a primitive long before setting it
     * throws NullPointerException.
     */
    Long duration_1;
    Long duration_2;
    Long duration_3;

    public String getNikName() {
        return nikName;
    }

    public void setNikName(String nikName) {
        this.nikName = nikName;
    }

    /**
     * userId is a boxed Long and stays null until set.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getLoseCup() {
        return loseCup;
    }

    public Integer getGainCup() {
        return gainCup;
    }

    public void setGainCup(Integer gainCup) {
        this.gainCup = gainCup;
    }

    /**
     * Accepts null, which replaces the 0 default, so later readers of getLoseCup can get null.
     */
    public void setLoseCup(Integer loseCup) {
        this.loseCup = loseCup;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public Integer getCup() {
        return cup;
    }

    /**
     * Unboxed arithmetic such as getCup() + 1 works from the 0 default but fails if setCup was
     * given null.
     */
    public void setCup(Integer cup) {
        this.cup = cup;
    }

    public Integer getXp() {
        return xp;
    }

    public void setXp(Integer xp) {
        this.xp = xp;
    }

    public Integer getRankProgress() {
        return rankProgress;
    }

    public void setRankProgress(Integer rankProgress) {
        this.rankProgress = rankProgress;
    }

    public Integer getRankAttack() {
        return rankAttack;
    }

    public void setRankAttack(Integer rankAttack) {
        this.rankAttack = rankAttack;
    }

    public Integer getRankShop() {
        return rankShop;
    }

    public void setRankShop(Integer rankShop) {
        this.rankShop = rankShop;
    }

    public Integer getRankCard() {
        return rankCard;
    }

    public void setRankCard(Integer rankCard) {
        this.rankCard = rankCard;
    }

    public String getShield() {
        return shield;
    }

    public void setShield(String shield) {
        this.shield = shield;
    }

    public Integer getAttackWon() {
        return attackWon;
    }

    public void setAttackWon(Integer attackWon) {
        this.attackWon = attackWon;
    }

    public Integer getDefenceWon() {
        return defenceWon;
    }

    public void setDefenceWon(Integer defenceWon) {
        this.defenceWon = defenceWon;
    }

    public Integer getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

    public Integer getSellCount() {
        return sellCount;
    }

    public void setSellCount(Integer sellCount) {
        this.sellCount = sellCount;
    }

    public Integer getUpgradeCount() {
        return upgradeCount;
    }

    public void setUpgradeCount(Integer upgradeCount) {
        this.upgradeCount = upgradeCount;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public Integer getNewsMaxId() {
        return newsMaxId;
    }

    public void setNewsMaxId(Integer newsMaxId) {
        this.newsMaxId = newsMaxId;
    }

    public String getLastGiftReceived() {
        return lastGiftReceived;
    }

    public void setLastGiftReceived(String lastGiftReceived) {
        this.lastGiftReceived = lastGiftReceived;
    }

    public String getWaitStartTime() {
        return waitStartTime;
    }

    public void setWaitStartTime(String waitStartTime) {
        this.waitStartTime = waitStartTime;
    }

    public Long getDuration_1() {
        return duration_1;
    }

    public void setDuration_1(Long duration_1) {
        this.duration_1 = duration_1;
    }

    public Long getDuration_2() {
        return duration_2;
    }

    public void setDuration_2(Long duration_2) {
        this.duration_2 = duration_2;
    }

    public Long getDuration_3() {
        return duration_3;
    }

    public void setDuration_3(Long duration_3) {
        this.duration_3 = duration_3;
    }
}
