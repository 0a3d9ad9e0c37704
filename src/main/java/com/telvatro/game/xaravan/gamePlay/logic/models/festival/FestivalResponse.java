/*
 * Wraps a libGDX Array of FestivalModel results. The array starts empty, so getResults returns
 * non-null unless setResults is given null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.festival;

import com.badlogic.gdx.utils.Array;

public class FestivalResponse {
    Array<FestivalModel> results = new Array<>();

    public Array<FestivalModel> getResults() {
        return results;
    }

    public void setResults(Array<FestivalModel> results) {
        this.results = results;
    }
}
