/*
 * Session request for a slice of news given by offset and count. Both are ints that read 0 when
 * unset, and nothing here checks that they are non-negative.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class NewsRequest extends SessionRequest {
    private int offset;
    private int count;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
