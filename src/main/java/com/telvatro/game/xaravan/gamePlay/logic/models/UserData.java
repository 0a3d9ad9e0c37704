/*
 * A process-wide store of the player's session, identity and settings, kept as a static map that
 * getUserData fills lazily from the libGDX Preferences named by USER_DATA. Every getter and setter
 * works on that in-memory map only, and nothing reaches storage until saveData rewrites the
 * preferences with a fixed subset of keys and flushes them. doLogin puts the login results into
 * the map and writes the appId along the way, while doLogout removes the session and per-account
 * keys from memory. Rank lists and recent messages are kept in the form produced by
 * CommonUtil.zipAndBase64 and expanded again on read.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.splash.stages.HomeStage;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserData {

    public final static String USER_DATA_AD = "com.telvatro.game.xaravan.userDataAd";
    /**
     * The name of the Preferences that getUserData opens and that saveData later rewrites through
     * userData.
     */
    public final static String USER_DATA = "com.telvatro.game.xaravan.userData";
    /**
     * This stays null until getUserData first runs; saveData uses it directly, so getUserData (or
     * any accessor) must have been called before saveData.
     */
    public static Preferences userData;
    /**
     * Holds every value keyed by a UserDataField name. It is a ConcurrentHashMap, which rejects
     * null values, so setters must not be given null; entries are cleared with remove, as in
     * doLogout, and getters see a missing key as null.
     */
    static Map<String, Object> values;
    /**
     * getSession hands out this single instance, so every call overwrites its session id and all
     * callers share the same object.
     */
    final static SessionRequest request = new SessionRequest();

    //==================
    public static Map<String, Object> getUserData() {
        // Only the first call opens the preferences and copies their contents into a new
        // concurrent map; later calls return that map without reading storage again.
        if (UserData.values == null) {
            UserData.userData = Gdx.app.getPreferences(UserData.USER_DATA);
            UserData.values = new ConcurrentHashMap<>(userData.get());
        }

        return UserData.values;
    }

    /**
     * Use this only for fields stored as strings: the value is cast to String, so a field held as
     * a Boolean or Long, as the typed setters below store them, throws ClassCastException here.
     */
    public static String getValue(UserDataField key) {
        return (String) getUserData().get(key.name());
    }

    public static void setValue(UserDataField key, String value) {
        getUserData().put(key.name(), value);
    }

    /**
     * The appId slot holds the main session id from the login response (see doLogin), and it is
     * one of the keys that saveData writes to storage.
     */
    public static String getAppId() {
        return (String) getUserData().get(UserDataField.appId.name());
    }

    public static void setAppId(String value) {
        getUserData().put(UserDataField.appId.name(), value);
    }

    /**
     * Refreshes the shared request with the current session id before returning it; a caller that
     * keeps the returned object will see later refreshes too.
     */
    public static SessionRequest getSession() {
        request.setSessionId(getSessionId());
        return request;
    }

    /**
     * The session id exists only in memory, because saveData's list does not include it and so it
     * is never written to the preferences.
     */
    public static String getSessionId() {
        return (String) getUserData().get(UserDataField.sessionId.name());
    }

    public static void setSessionId(String value) {
        getUserData().put(UserDataField.sessionId.name(), value);
    }

    public static String getUserName() {
        return (String) getUserData().get(UserDataField.userName.name());
    }

    public static void setUserName(String value) {
        getUserData().put(UserDataField.userName.name(), value);
    }

    public static Long getUserId() {
        return (Long) getUserData().get(UserDataField.userId.name());
    }

    public static void setUserId(Long value) {
        getUserData().put(UserDataField.userId.name(), value);
    }

    public static void setDiffWithServer(long value) {
        getUserData().put(UserDataField.diffWithServer.name(), value);
    }

    /**
     * Unboxes the stored value directly, so doLogin or setDiffWithServer must have run before this
     * is called.
     */
    public static long getDiffWithServer() {
        return (long) getUserData().get(UserDataField.diffWithServer.name());
    }

    public static void setForceUpdateCatalog(Boolean value) {
        getUserData().put(UserDataField.forceUpdateCatalog.name(), value);
    }

    public static Boolean getForceUpdateCatalog() {
        return (Boolean) getUserData().get(UserDataField.forceUpdateCatalog.name());
    }

    /**
     * Holds the login response's isSuspendAttack flag; it is not in saveData's list and doLogout
     * leaves it in place.
     */
    public static void setNeedCalcAttackEvents(Boolean value) {
        getUserData().put(UserDataField.needCalcAttackEvents.name(), value);
    }

    public static Boolean getNeedCalcAttackEvents() {
        return (Boolean) getUserData().get(UserDataField.needCalcAttackEvents.name());
    }

    /**
     * Rewrites the whole preferences store. clear drops every key first, including any not listed
     * below such as sessionId or enableTutorial, and then only the listed keys are put back and
     * flushed.
     */
    public static void saveData() {
        UserData.userData.clear();

        // These are the keys that outlive the process; a UserDataField constant must appear in
        // this list for its value to be written.
        List<UserDataField> toSaveField = Arrays.asList(UserDataField.appId, UserDataField.language,
                UserDataField.blackListUsers, UserDataField.showCloudInAir, UserDataField.enableMusic, UserDataField.enableSoundEffect,
                UserDataField.enableVibration, UserDataField.enableEffect, UserDataField.allRankUsers, UserDataField.progressRankUsers,
                UserDataField.attackRankUsers, UserDataField.loginWithGoogle, UserDataField.last5AttackReports, UserDataField.last5ViolationReports,
                UserDataField.lastMessageId, UserDataField.lastMessages, UserDataField.lastClanReqMessage, UserDataField.lastKickOutTime,
                UserDataField.lastNewsId, UserDataField.lastDefenceId);

        Map<String, Object> toSaveMap = new HashMap<>();
        // The loop walks the enum in declaration order, and a listed key with no value is copied
        // into the HashMap as a null entry.
        for (UserDataField o : UserDataField.values()) {
            if (toSaveField.contains(o))
                toSaveMap.put(o.name(), values.get(o.name()));
        }
        UserData.userData.put(toSaveMap);
        // flush is the step that writes to storage; until it runs, the put exists only in the
        // Preferences object.
        UserData.userData.flush();
    }

    /**
     * setAppId runs getUserData, which initializes userData before saveData needs it, and it comes
     * before saveData so that the new main session id is written. The values set afterwards stay
     * in memory only, since none of them are in saveData's list.
     */
    public static void doLogin(LoginResponse loginResponse, long requestTime, long responseTime) {
        UserData.setAppId(loginResponse.getMainSessionId());
        UserData.saveData();
        UserData.setUserName(loginResponse.getUserName());
        UserData.setUserId(loginResponse.getUserId());
        UserData.setSessionId(loginResponse.getSessionId());
        // The caller's requestTime and responseTime go with the server's time to
        // TimeUtil.calcOffsetWithServer, and getDiffWithServer later returns the resulting offset.
        long diffWithServer = TimeUtil.calcOffsetWithServer(
                loginResponse.getServerTime(), requestTime, responseTime);
        UserData.setDiffWithServer(diffWithServer);
        boolean needUpdate = HomeStage.isCatalogUpdateRequired(loginResponse.getCatalogVersion());
        UserData.setForceUpdateCatalog(needUpdate);
        UserData.setNeedCalcAttackEvents(loginResponse.isSuspendAttack());
    }

    /**
     * Removes the session and account keys from the in-memory map only; nothing is flushed here,
     * but a later saveData writes the map without them. Language, sound, music, vibration,
     * effects, blackListUsers and both last-5 report lists are kept, and removing a key that is
     * absent has no effect.
     */
    public static void doLogout() {
        getUserData().remove(UserDataField.sessionId.name());
        getUserData().remove(UserDataField.appId.name());
        getUserData().remove(UserDataField.userName.name());
        getUserData().remove(UserDataField.userId.name());
        getUserData().remove(UserDataField.diffWithServer.name());
        getUserData().remove(UserDataField.forceUpdateCatalog.name());
        getUserData().remove(UserDataField.lastDefenceId.name());
        getUserData().remove(UserDataField.lastNewsId.name());
        getUserData().remove(UserDataField.allRankUsers.name());
        getUserData().remove(UserDataField.progressRankUsers.name());
        getUserData().remove(UserDataField.attackRankUsers.name());
        getUserData().remove(UserDataField.loginWithGoogle.name());
        getUserData().remove(UserDataField.lastMessageId.name());
        getUserData().remove(UserDataField.lastClanReqMessage.name());
        getUserData().remove(UserDataField.lastMessages.name());
        getUserData().remove(UserDataField.lastKickOutTime.name());
    }

    /**
     * toString accepts whatever type is stored, and the result is null when the key was never set.
     */
    public static String getLast5AttackReports() {
        return getUserData().get(UserDataField.last5AttackReports.name()) == null ? null :
                getUserData().get(UserDataField.last5AttackReports.name()).toString();
    }

    public static void setLast5AttackReports(String last5AttackReports) {
        getUserData().put(UserDataField.last5AttackReports.name(), last5AttackReports);
    }

    public static String getLast5ViolationReports() {
        return getUserData().get(UserDataField.last5ViolationReports.name()) == null ? null :
                getUserData().get(UserDataField.last5ViolationReports.name()).toString();
    }

    public static void setLast5ViolationReports(String value) {
        getUserData().put(UserDataField.last5ViolationReports.name(), value);
    }

    /**
     * The language is stored as the enum constant's name, so a stored name that GameLanguage lacks
     * makes valueOf throw IllegalArgumentException.
     */
    public static GameLanguage getLanguage() {
        return getUserData().get(UserDataField.language.name()) == null ? null :
                GameLanguage.valueOf((String) getUserData().get(UserDataField.language.name()));
    }

    /**
     * The language must be non-null, because its name() is what gets stored.
     */
    public static void setLanguage(GameLanguage language) {
        getUserData().put(UserDataField.language.name(), language.name());
    }

    public static String getBlackListUsers() {
        return getUserData().get(UserDataField.blackListUsers.name()) == null ? null :
                getUserData().get(UserDataField.blackListUsers.name()).toString();
    }

    public static void setBlackListUsers(String blackListUsers) {
        getUserData().put(UserDataField.blackListUsers.name(), blackListUsers);
    }

    /**
     * The boolean switches are read through toString and Boolean.valueOf, so a stored Boolean and
     * its string form both work. A missing key gives true, and any text other than "true" in any
     * case gives false: "TRUE" gives true, "yes" gives false.
     */
    public static boolean getShowCloudInAir() {
        return getUserData().get(UserDataField.showCloudInAir.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.showCloudInAir.name()).toString());
    }

    public static void setShowCloudInAir(boolean showCloudInAir) {
        getUserData().put(UserDataField.showCloudInAir.name(), showCloudInAir);
    }

    public static boolean getEnableMusic() {
        return getUserData().get(UserDataField.enableMusic.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.enableMusic.name()).toString());
    }

    public static void setEnableMusic(boolean enableMusic) {
        getUserData().put(UserDataField.enableMusic.name(), enableMusic);
    }

    public static boolean getEnableSoundEffect() {
        return getUserData().get(UserDataField.enableSoundEffect.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.enableSoundEffect.name()).toString());
    }

    public static void setEnableSoundEffect(boolean enableSoundEffect) {
        getUserData().put(UserDataField.enableSoundEffect.name(), enableSoundEffect);
    }

    /**
     * Defaults to true like the other switches, but enableTutorial is not among the keys saveData
     * writes, so a value set here does not survive a reload of the preferences.
     */
    public static boolean getEnableTutorial() {
        return getUserData().get(UserDataField.enableTutorial.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.enableTutorial.name()).toString());
    }

    public static boolean getEnableVibration() {
        return getUserData().get(UserDataField.enableVibration.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.enableVibration.name()).toString());
    }

    public static boolean getEnableEffect() {
        return getUserData().get(UserDataField.enableEffect.name()) == null ? true :
                Boolean.valueOf(getUserData().get(UserDataField.enableEffect.name()).toString());
    }

    public static void setEnableEffect(boolean enableEffect) {
        getUserData().put(UserDataField.enableEffect.name(), enableEffect);
    }

    public static void setEnableTutorial(boolean enableTutorials) {
        getUserData().put(UserDataField.enableTutorial.name(), enableTutorials);
    }

    public static void setEnableVibration(boolean enableVibration) {
        getUserData().put(UserDataField.enableVibration.name(), enableVibration);
    }

    /**
     * A missing id reads as 0, and a stored value is parsed again from its string form: a stored
     * 42 becomes "42" and then 42, while non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer getLastDefenceId() {
        return getUserData().get(UserDataField.lastDefenceId.name()) == null? 0 :
                Integer.valueOf(getUserData().get(UserDataField.lastDefenceId.name()).toString());
    }

    public static void setLastDefenceId(Integer value) {
        getUserData().put(UserDataField.lastDefenceId.name(), value);
    }

    public static Integer getLastNewsId() {
        return getUserData().get(UserDataField.lastNewsId.name()) == null? 0 :
                Integer.valueOf(getUserData().get(UserDataField.lastNewsId.name()).toString());
    }

    public static void setLastNewsId(Integer value) {
        getUserData().put(UserDataField.lastNewsId.name(), value);
    }

    /**
     * The stored text is expanded with CommonUtil.unzipBase64String; if expansion fails, the error
     * is reported and null is returned, the same result as for a missing key.
     */
    public static String getAllRankUsers() {
        return getUserData().get(UserDataField.allRankUsers.name()) == null? null :
                unzip(getUserData().get(UserDataField.allRankUsers.name()).toString());
    }

    /**
     * The value is passed through zip before it is put, so the map and the preferences hold the
     * encoded form, not the raw text.
     */
    public static void setAllRankUsers(String value) {
        getUserData().put(UserDataField.allRankUsers.name(), zip(value));
    }

    public static String getProgressRankUsers() {
        return getUserData().get(UserDataField.progressRankUsers.name()) == null? null :
                unzip(getUserData().get(UserDataField.progressRankUsers.name()).toString());
    }

    public static void setProgressRankUsers(String value) {
        getUserData().put(UserDataField.progressRankUsers.name(), zip(value));
    }

    public static String getAttackRankUsers() {
        return getUserData().get(UserDataField.attackRankUsers.name()) == null? null :
                unzip(getUserData().get(UserDataField.attackRankUsers.name()).toString());
    }

    public static void setAttackRankUsers(String value) {
        getUserData().put(UserDataField.attackRankUsers.name(), zip(value));
    }

    /**
     * Unlike the other switches, a missing value here defaults to false.
     */
    public static boolean getLoginWithGoogle() {
        return getUserData().get(UserDataField.loginWithGoogle.name()) == null? false :
                Boolean.valueOf(getUserData().get(UserDataField.loginWithGoogle.name()).toString());
    }

    public static void setLoginWithGoogle(boolean value) {
        getUserData().put(UserDataField.loginWithGoogle.name(), value);
    }

    public static long getLastMessageId() {
        return getUserData().get(UserDataField.lastMessageId.name()) == null? 0 :
                Long.valueOf(getUserData().get(UserDataField.lastMessageId.name()).toString());
    }

    public static void setLastMessageId(long value) {
        getUserData().put(UserDataField.lastMessageId.name(), value);
    }

    /**
     * The messages are stored in encoded form through zip and unzip, like the rank lists, whereas
     * lastClanReqMessage below is stored as plain text.
     */
    public static String getLastMessages() {
        return getUserData().get(UserDataField.lastMessages.name()) == null? null :
                unzip(getUserData().get(UserDataField.lastMessages.name()).toString());
    }

    public static void setLastMessages(String value) {
        getUserData().put(UserDataField.lastMessages.name(), zip(value));
    }

    public static String getLastClanReqMessage() {
        return getUserData().get(UserDataField.lastClanReqMessage.name()) == null? null :
                getUserData().get(UserDataField.lastClanReqMessage.name()).toString();
    }

    public static void setLastClanReqMessage(String value) {
        getUserData().put(UserDataField.lastClanReqMessage.name(), value);
    }

    /**
     * When the key is missing, the int 0 and the Long branch unify to long, so the result is boxed
     * from 0L and is never null.
     */
    public static Long getLastKickOutTime() {
        return getUserData().get(UserDataField.lastKickOutTime.name()) == null? 0 :
                Long.valueOf(getUserData().get(UserDataField.lastKickOutTime.name()).toString());
    }

    public static void setLastKickOutTime(Long value) {
        getUserData().put(UserDataField.lastKickOutTime.name(), value);
    }

    /**
     * Wraps CommonUtil.zipAndBase64; any exception is reported through sendErrorToServer and then
     * swallowed, which leaves null as the result.
     */
    private static String zip(String s){
        String result = null;
        try {
            result = CommonUtil.zipAndBase64(s);
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "Exception ON zip in UserData");
        }
        return result;
    }

    /**
     * The reverse of zip, with the same report-and-return-null handling on failure.
     */
    private static String unzip(String s){
        String result = null;
        try {
            result = CommonUtil.unzipBase64String(s);
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "Exception ON unzip in UserData");
        }
        return result;
    }

    //=== inner classes ===

    public enum UserDataField {
        /**
         * Each constant's name() is the key its value is stored under, both in the map and in the
         * preferences, so renaming a constant leaves data saved under the old name unread.
         */
        appId,
        sessionId,
        userName,
        userId,
        diffWithServer,
        forceUpdateCatalog,
        needCalcAttackEvents,
        last5AttackReports,
        last5ViolationReports,
        language,
        blackListUsers,
        showCloudInAir,
        enableMusic,
        enableSoundEffect,
        enableVibration,
        enableEffect,
        enableTutorial,
        lastDefenceId,
        lastNewsId,
        allRankUsers,
        progressRankUsers,
        attackRankUsers,
        loginWithGoogle,
        lastMessages,
        lastMessageId,
        lastClanReqMessage,
        lastKickOutTime,
    }

}
