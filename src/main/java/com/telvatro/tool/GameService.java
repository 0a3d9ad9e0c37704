/*
 * Platform hooks the game calls into: score submission, a check reporting through ResultListener,
 * clock time, URL opening, hints and payment.
 */
package com.telvatro.tool;

import com.telvatro.tool.versioning.ResultListener;

public interface GameService {
    public void sendScore(int score);

    public void check(ResultListener r);

    public long timeInMillis();

    public void openUrl(String s);

    public void showHint(String s);

    public void payment(Integer total, String TopInfo, String details, String imagLink, Long orderId);
}
