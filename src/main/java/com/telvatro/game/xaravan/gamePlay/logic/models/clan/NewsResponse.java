/*
 * Wraps a libGDX Array of NewsModel items; news stays null until setNews is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.badlogic.gdx.utils.Array;

public class NewsResponse {
    private Array<NewsModel> news;

    public Array<NewsModel> getNews() {
        return news;
    }

    public void setNews(Array<NewsModel> news) {
        this.news = news;
    }
}
