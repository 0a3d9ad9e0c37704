package com.telvatro.game.xaravan.util;

import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    // wall clock minus the game service clock, set once at start
    public static long currentTimeOffset;

    // dates on the wire are the server's clock in this form
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // the clock the game measures with: the service clock (not changed by the user) moved to wall time
    public static long currentTimeMillis() {
        return StartGame.game.getGameService().timeInMillis() + currentTimeOffset;
    }

    // local minus server clock, taking the server time as read halfway through the call
    public static long calcOffsetWithServer(Long serverTime, long requestTime, long responseTime) {
        return (requestTime + responseTime) / 2 - serverTime;
    }

    public static long convertToLocal(Long serverTime) {
        return serverTime + UserData.getDiffWithServer();
    }

    public static long convertToLocalDate(String serverDate) {
        try {
            return convertToLocal(utc(SERVER_DATE_FORMAT).parse(serverDate).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(serverDate, e);
        }
    }

    public static String convertToServerDate(long localTime) {
        return utc(SERVER_DATE_FORMAT).format(new Date(localTime - UserData.getDiffWithServer()));
    }

    public static String toUTCFromMinimalStr(Date date) {
        return utc("yyyyMMddHHmmssSSS").format(date);
    }

    // seconds as the two largest units, e.g. "2d 5h", "3m 10s"
    public static String getSplitTime(long seconds) {
        long[] values = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder text = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < values.length && shown < 2; i++) {
            if (values[i] > 0 || (shown > 0) || i == values.length - 1) {
                if (shown > 0) text.append(' ');
                text.append(values[i]).append(units[i]);
                shown++;
            }
        }
        return text.toString();
    }

    // seconds as hh:mm:ss
    public static String getSplitTimeText(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
