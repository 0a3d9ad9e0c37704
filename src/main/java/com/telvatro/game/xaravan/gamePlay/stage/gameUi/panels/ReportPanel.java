/*
 * Builds a full-screen panel with three tabs (attack history, defence history and news) and fills
 * the selected tab with scrollable, animated cards. Selecting a tab resets the tab styles, clears
 * every report list, wraps the chosen list in a fresh scroll pane, and then fills it. The data
 * comes either from a static cached response or from a GameService request whose result is cached
 * for later panels. Fight cards offer replay, revenge, cheat reporting and an opponent menu for
 * visiting a base or clan. News cards load their images on a background thread. Network callbacks
 * move UI work to the render thread with postRunnable and drop results once WorldScreen.instance
 * has changed since the request was made.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ReplyUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackReplyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackReplyResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.CheatReportRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.RevengeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.Gift;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.ReportType;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.Resource;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.Soldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.ReplyModel;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.MenuGroup;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportPanel extends AbstractPanel {
    /**
     * Horizontal space kept beside the content: 200 + 50 = 250. This is the same amount the
     * constructor subtracts from the scaled screen width.
     */
    static final float padContentRight = 200f + 50f;
    /**
     * Cache of news image actors, keyed by image URL. It is static, so it outlives this panel and
     * is shared by every instance. An Image is stored as soon as its download starts, so a later
     * panel can reuse it before its texture has arrived; the texture shows up once the background
     * load sets it.
     */
    private static HashMap<String, Image> newsImage = new HashMap<String, Image>();
    /**
     * Last fetched attack history, shared by all panel instances. Once it is non-null,
     * getAttackReport renders it without sending a new request.
     */
    public static FightHistoryResponse resultAtt;
    /**
     * Last fetched defence history, shared by all panel instances. Once it is non-null,
     * getDefenceReport renders it without sending a new request.
     */
    public static FightHistoryResponse resultDef;
    /**
     * Last fetched news response, shared by all panel instances. Once it is non-null,
     * getNewsReport renders it directly and does not update the saved last news id again.
     */
    public static NewsResponse resultNews;

    /**
     * Opponent menu for the fight card clicked last, or null when no menu is open. Its menu id is
     * the attack id as text, which lets a second click on the same card close it.
     */
    MenuGroup userMenu;
    /**
     * Skin style names are the lowercase enum names used as skin keys. Unselected tabs use the
     * default style and the selected tab uses the green one.
     */
    private String tabStyle = SkinStyle.DEFAULT.name().toLowerCase();
    private String selectedTabStyle = SkinStyle.green.name().toLowerCase();
    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    /**
     * Drawables shared by every fight card this panel builds. All cup icons and stars point at
     * these instances instead of creating new sprites per card.
     */
    Drawable cupImp = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon"));
    SpriteDrawable fillStar = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
    SpriteDrawable emptyStar = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));

    SpriteDrawable shadowBar = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shadowBar"));

    /**
     * each reportType has a group of reports
     */
    private Map<ReportType, VerticalGroup> mapReportGroupList = new HashMap<ReportType, VerticalGroup>();

    /**
     * Holds reportResultContainer once fillPanel installs it as this container's actor.
     */
    private Container contentContainer = new Container(); // contains All of
    // content data for
    // tab
    private Stack contentStack = new Stack();
    /**
     * fillPanel replaces this with a new Stack before use. fillReportPane clears it and adds one
     * fresh scroll pane on every tab switch, so it never holds more than one pane.
     */
    private Stack reportResultContainer = new Stack(); // contains Result
    // Reports Data

    private Map<Integer, MyTabInfoClass> mapTabs = new HashMap<Integer, MyTabInfoClass>();

    /**
     * Content size derived from the base panel's scaled screen size. Most card and list widths
     * below are this width minus a fixed margin.
     */
    private float contentWidthScaled;
    private float contentHeightScaled;

    /**
     * The scaled screen sizes are only available after the base constructor has run, so the
     * content size is computed here. initPanel is called after both sizes are set, so anything it
     * builds from them sees the final values.
     */
    public ReportPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        // Example: a scaled screen width of 1280 gives a content width of 1030.
        contentWidthScaled = scaledScreenWidth - 250f;
        contentHeightScaled = scaledScreenHeight;

        initPanel(contentWidthScaled, contentHeightScaled);
    }

    @Override
    protected void onExitClicked() {
        // Besides the base exit behaviour, this switches the world screen's normal input listener
        // back on. Failed history loads also close the panel through this method.
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {
        // The close button gets its own listener here, so clicking it runs this class's
        // onExitClicked, including the world screen listener reset.
        final Button close = makeExitBtn();
        close.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onExitClicked();
            }
        });

        // Close button pinned to the top-left corner, sized square to its own width.
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("fightReport.tops"), UIAssetManager.getSkin(),
                defaultStyle);
        container.add(new Container<>(buildingTitle).align(Align.top).padTop(14f));

        // The content area starts 130 units below the top and is 145 units shorter than the
        // content height. This leaves room for the title and the tab row above it.
        container.add(new Container<>(contentStack)
                .fillX()
                .padTop(130f)
                .height(contentHeightScaled - 145f)
                .align(Align.topLeft)
                .padRight(20f)
                .padLeft(20f));
        //Content Panel
        final Image img = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        // The inner panel patch is the first child of contentStack, so it is drawn behind anything
        // added to that stack later.
        contentStack.add(img);

        //tab buttons
        final HorizontalGroup tabsGroup = new HorizontalGroup();

        contentContainer.setWidth(contentWidthScaled);
        // Tabs must exist before the loop below, which reads mapTabs by index 0 to 2.
        makeTabs();
        // Tabs are added from the highest index down. Reading left to right, the row therefore
        // shows news (2), defence (1), then attack (0).
        for (int i = mapTabs.size(); i > 0; i--) {
            tabsGroup.addActor(mapTabs.get(i - 1).getWidgetGroup());
        }

        Container<HorizontalGroup> tabContainer = new Container<HorizontalGroup>(tabsGroup);
        tabContainer.size(close.getWidth()).padTop(85f).align(Align.topLeft).padLeft(40f);
        container.add(tabContainer);
        // Moves the tab row to child index 3 of the panel stack, which sets its draw order
        // relative to the other layers added here.
        tabContainer.setZIndex(3);

        // Content Items
        container.add(new Container<>(contentContainer).align(Align.topRight).padRight(20f).padTop(120f));

        // A new Stack replaces the one created by the field initializer and becomes the actor of
        // contentContainer. fillReportPane always works on whichever instance this field holds at
        // that moment.
        reportResultContainer = new Stack();
        contentContainer.setActor(reportResultContainer);

        // Opens the attack tab by default. If no attack history is cached yet, this starts the
        // first request.
        selectTabAndContent(0);

    }

    /**
     * Builds the three tab buttons and stores each in mapTabs under its index, 0 to 2. Only the
     * news tab can carry a 'new' badge.
     */
    private void makeTabs() {

        float buttonWidth = 190f;
        float buttonHeight = 65f;

        for (int i = 0; i < 3; i++) {
            TextButton btn = new TextButton(tabTitle(i), UIAssetManager.getSkin(), tabStyle);
            final int tabIndex = i;
            btn.padBottom(45f);
            WidgetGroup widgetGroup;
            final boolean newsTab = (i == 2);
            // Unread count is the server's highest news id minus the last id saved locally.
            // Example: newsMaxId 42 and lastNewsId 39 give 3, which is above 0, so the news tab
            // gets a badge. The value is captured once when the tab is built.
            final int unreadNewsCount = WorldScreen.instance.gameInfo.userInfo.getNewsMaxId().intValue()
                    - UserData.getLastNewsId().intValue();
            Container<Label> tmp = null;
            if (newsTab && unreadNewsCount > 0) {
                tmp = new Container<Label>(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.new"), SkinStyle.red)).align(Align.topRight);
                // The badge ignores touches, so a click on it reaches the tab button underneath.
                tmp.setTouchable(Touchable.disabled);
                widgetGroup = new Stack(new Container(btn).size(buttonWidth, buttonHeight), tmp);
            } else {
                tmp = null;
                widgetGroup = new Container(btn).size(buttonWidth, buttonHeight);
            }

            // A newly created TextButton starts enabled, so every tab gets this listener.
            if (!btn.isDisabled()) {
                // Final copy of the badge container for the listener. It is null for tabs without
                // a badge, which is why its removal is guarded by the same condition that created
                // it.
                final Container<Label> container = tmp;
                btn.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        GameSoundEffectManager.play("sound/click.mp3");
                        selectTabAndContent(tabIndex);

                        if (newsTab && unreadNewsCount > 0) { // remove new label
                            container.remove();
                        }
                    }
                });
            }
            MyTabInfoClass tabInfo = new MyTabInfoClass();
            tabInfo.setTextButton(btn);
            tabInfo.setWidgetGroup(widgetGroup);
            mapTabs.put(tabIndex, tabInfo);
        }

    }

    /**
     * Gives every tab the unselected style. This relies on mapTabs keys being the consecutive
     * integers 0 to size-1, as makeTabs stores them.
     */
    private void unSelectAllTabsAndContents() {
        for (int i = 0; i < mapTabs.size(); i++) {
            final MyTabInfoClass tabInfo = mapTabs.get(i);
            TextButton tabButton = tabInfo.getTextButton();
            final String skin = tabStyle;
            final TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
            tabButton.setStyle(style);
        }
    }

    private void selectTabAndContent(int tabIndex) {
        /**
         * unselect all tabs, select the touched tab and show its
         * content
         */
        unSelectAllTabsAndContents();

        // An open opponent menu lives inside a card of the list that is about to be cleared, so it
        // is dropped first.
        if (userMenu != null) { // remove menu
            clearMenu();
        }

        final TextButton tabButton = mapTabs.get(tabIndex).getTextButton();
        final String skin = selectedTabStyle;
        final TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
        tabButton.setStyle(style);

        // Styles are set before the content is built, so the tab looks selected even while its
        // data is still loading.
        makeTabContent(tabIndex);
    }

    /**
     * Every report list is hidden and emptied before the chosen one is shown, so cards are rebuilt
     * from data on each switch. fillReportPane must wrap the list before the loader appends cards,
     * because those cards may arrive later from a network callback.
     */
    private void makeTabContent(int tabIndex) {

        for (VerticalGroup group : mapReportGroupList.values()) {
            group.setVisible(false);
            group.clear();
        }
        VerticalGroup lstAttack, lstDefence, news;
        // Index 0 is attack, 1 is defence and 2 is news. Any other index leaves every list hidden
        // and empty.
        switch (tabIndex) {
            case 0:
                fillReportPane(ReportType.ATTACK);
                lstAttack = getReportGroupList(ReportType.ATTACK);
                lstAttack.setVisible(true);
                getAttackReport();
                break;
            case 1:
                fillReportPane(ReportType.DEFENCE);
                lstDefence = getReportGroupList(ReportType.DEFENCE);
                lstDefence.setVisible(true);
                getDefenceReport();
                break;
            case 2:
                fillReportPane(ReportType.NEWS);
                news = getReportGroupList(ReportType.NEWS);
                news.setVisible(true);
                getNewsReport();
                break;
        }

    }

    /**
     * Indexes outside 0 to 2 fall back to the literal title TAB.
     */
    private String tabTitle(int tabIndex) {
        return tabIndex == 0 ? UIAssetManager.resourceBundle.get("bundle.entity.att")
                : tabIndex == 1 ? UIAssetManager.resourceBundle.get("bundle.entity.def")
                : tabIndex == 2 ? UIAssetManager.resourceBundle.get("bundle.entity.news")
                : "TAB";
    }

    @Override
    public boolean remove() {
        return super.remove();
    }

    /**
     * Appends one card per news item to the NEWS list. A null response adds nothing. The counter i
     * numbers the cards so their entry animations are staggered.
     */
    private void makeNews(final NewsResponse result, final ReportType reportType) {
        VerticalGroup groupList = getReportGroupList(reportType);
        int i = 0;
        if (result != null) {
            for (final NewsModel newsModel : result.getNews()) {
                final Group mainG = new Group();
                mainG.setSize(contentWidthScaled - 70, 210);
                mainG.setPosition(5, 0, Align.bottomLeft);

                // Only items with a non-empty image URL get an image. A URL already in newsImage
                // reuses its cached Image actor instead of downloading again.
                if (newsModel.getImgurl() != null && !newsModel.getImgurl().equals("")) {
                    final Image image = new Image();
                    if (newsImage.get(newsModel.getImgurl()) == null) {
                        image.setSize(180, 180);
                        image.setPosition(10, 10);
                        // Download and decoding run on a plain background thread, so the UI does
                        // not wait on the network.
                        new Thread(new Runnable() {

                            // Reads the whole response into out and returns the byte count. Any
                            // exception gives 0. A response that fills the buffer also gives 0,
                            // because read is then asked for zero bytes and returns 0. The caller
                            // treats 0 as no image, so images must be smaller than the buffer.
                            private int download(byte[] out, String url) {
                                int total = 0;
                                InputStream in = null;
                                try {
                                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                                    conn.setDoInput(true);
                                    conn.setDoOutput(false);
                                    conn.setUseCaches(true);
                                    // Caching is allowed on the connection, and nothing is written
                                    // to it because output is turned off.
                                    conn.connect();

                                    in = conn.getInputStream();

                                    // The loop ends normally only when read returns -1 at end of
                                    // stream. Until then, each chunk is appended after the bytes
                                    // already stored.
                                    while (true) {
                                        int length = in.read(out, total, out.length - total);
                                        if (length == -1)
                                            break;
                                        if (length == 0)
                                            return 0;
                                        total += length;
                                    }
                                } catch (Exception e) {
                                    return 0;
                                } finally {
                                    // The stream is closed on every path, including the early
                                    // returns.
                                    StreamUtils.closeQuietly(in);
                                }
                                return total;
                            }

                            @Override
                            public void run() {
                                // Fixed 200 KB buffer. An image of that size or larger ends with a
                                // 0 count and is not shown.
                                byte[] bytes = new byte[200 * 1024];
                                int numBytes = download(bytes, newsModel.getImgurl());
                                if (numBytes == 0)
                                    return;
                                // Decodes only the first numBytes of the buffer, so the unused
                                // tail of the array is ignored.
                                Pixmap pixmap = new Pixmap(bytes, 0, numBytes);

                                final int originalWidth = pixmap.getWidth();
                                final int originalHeight = pixmap.getHeight();
                                // Texture sizes are rounded up to powers of two. Example: a
                                // 300x200 image gives a 512x256 pixmap, with the original copied
                                // into its top-left corner.
                                final int width = MathUtils.nextPowerOfTwo(pixmap.getWidth());
                                final int height = MathUtils.nextPowerOfTwo(pixmap.getHeight());

                                final Pixmap potPixmap = new Pixmap(width, height, pixmap.getFormat());
                                potPixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
                                // The source pixmap is freed once copied. The padded one is freed
                                // on the render thread after the texture is made from it.
                                pixmap.dispose();

                                // Texture creation needs the GL context, so it is posted to the
                                // render thread instead of running on the download thread.
                                Gdx.app.postRunnable(new Runnable() {
                                    public void run() {
                                        Texture texture = new Texture(potPixmap);
                                        TextureUtil.putNoneAlphaSupport(texture);
                                        potPixmap.dispose();
                                        // The region covers only the original width and height.
                                        // Example: only 300x200 of a 512x256 texture is drawn, so
                                        // the padding never shows.
                                        image.setDrawable(new TextureRegionDrawable(
                                                new TextureRegion(texture, 0, 0, originalWidth, originalHeight)));
                                    }
                                });
                            }
                        }).start();
                        // The actor is added and cached immediately, before the download ends.
                        // Later panels reuse it and see the texture once it is set.
                        mainG.addActor(image);
                        newsImage.put(newsModel.getImgurl(), image);
                    } else {
                        // Adding a cached actor to a new parent moves it out of any card it was in
                        // before, because scene2d lets an actor have only one parent.
                        mainG.addActor(newsImage.get(newsModel.getImgurl()));
                    }

                }
                // Text column placed right of the 180-unit image, with its top 10 units below the
                // card top.
                VerticalGroup vg = new VerticalGroup();
                vg.setWidth(contentWidthScaled - 300);
                vg.setPosition(210, 200, Align.topLeft);
                MyGameLabel tNews = new MyGameLabel(newsModel.getCaption(), SkinStyle.DEFAULT);
                vg.addActor(tNews);
                vg.space(5);

                // The description is split into lines that fit the column width, 320 units
                // narrower than the content, and each line becomes its own black label.
                for (String desc : CommonUtil.splitTextByWidth(newsModel.getDescription(), contentWidthScaled - 320,
                        SkinStyle.NORMALS)) {
                    MyGameLabel descL = new MyGameLabel(desc, SkinStyle.NORMALS, Color.BLACK.cpy());
                    vg.addActor(descL);
                }
                mainG.addActor(vg);

                // Cards with a link open it through the platform game service when clicked
                // anywhere on the card.
                if (newsModel.getUrl() != null && !newsModel.getUrl().equals("")) {
                    mainG.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            StartGame.game.getGameService().openUrl(newsModel.getUrl());

                        }
                    });
                }

                final Image img = new Image(UIAssetManager.getGraphics().createPatch(
                        "yellowB"));
                // Yellow background at 30% opacity behind the card's content.
                img.getColor().a = 0.3f;
                img.setSize(contentWidthScaled - 60, 210);

                final Group stack = new Group();
                stack.setSize(contentWidthScaled - 60, 210);
                // The origin is at the top, so the vertical scale animation below grows the card
                // downward from its top edge.
                stack.setOrigin(Align.top);
                stack.addActor(img);
                stack.addActor(mainG);

                // Each card starts invisible, waits 0.2 s for every card before it, snaps to a
                // vertical scale of 0, then grows to full height while fading in over 0.3 s.
                // Example: the fourth card (i = 3) starts after 0.6 s.
                stack.addAction(sequence(alpha(0),
                        delay(i * 0.2f),
                        parallel(
                                scaleTo(1, 0),
                                scaleTo(1, 1, 0.3f),
                                alpha(1, 0.3f)
                        )));
                // The list slot has a fixed size of content width minus 60 by 210, matching the
                // background and the animated group.
                final Container<Group> item = new Container<Group>(stack).align(Align.topLeft).size(contentWidthScaled - 60,
                        210);
                groupList.addActor(item);
                groupList.space(5);

                i++;
            }
        }
    }

    /**
     * Builds one 210-unit-tall card per fight and appends it to the list of the given type. It
     * serves both attack and defence history; only defence cards get revenge controls.
     */
    private void makeSearchResult(final FightHistoryResponse result, final ReportType reportType) {

        VerticalGroup groupList = getReportGroupList(reportType);
        int i = 0;
        for (final FightHistoryModel fightHistoryModel : result.getFightHistory()) {

            Group mainG = new Group();
            mainG.setSize(contentWidthScaled - 70, 210);
            mainG.setPosition(5, 0, Align.bottomLeft);

            MyGameLabel lblName = new MyGameLabel(fightHistoryModel.getOpponent(), SkinStyle.NORMAL);
            lblName.setPosition(10, 200, Align.topLeft);
            mainG.addActor(lblName);

            Image imgMenu = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("menu")));
            imgMenu.setSize(25, 25);
            // The menu icon sits 15 units right of the opponent name. Its top-right corner later
            // anchors the opponent menu.
            imgMenu.setPosition(lblName.getWidth() + 15, 200, Align.topLeft);
            mainG.addActor(imgMenu);

            MyGameLabel lblClanName = new MyGameLabel(fightHistoryModel.getOpponentClanName(), SkinStyle.NORMALS);
            lblClanName.setColor(new Color(0, 0, 0, 1));
            lblClanName.setPosition(10, 170, Align.topLeft);
            mainG.addActor(lblClanName);

            HorizontalGroup troops = new HorizontalGroup();
            troops.space(2);
            // One head icon per soldier entry, showing its released count and level. A type with
            // no head sprite falls back to the Unknone sprite.
            for (Soldier soldier : fightHistoryModel.getSoldier()) {
                Group troopG = new Group();
                troopG.setSize(80, 80);

                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(
                        GameCatalog.getInstance().getSysName(soldier.getType()));
                if (tRegion == null) {
                    tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }
                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(70, 70);
                tImage.setPosition(0, 80, Align.topLeft);
                troopG.addActor(tImage);

                // Released count shown with an X prefix, for example X12, over the top-left of the
                // head.
                MyGameLabel countLabel = new MyGameLabel("X" + String.valueOf(soldier.getRelease()),
                        SkinStyle.smalldefault);
                countLabel.setPosition(0, 80, Align.topLeft);
                troopG.addActor(countLabel);

                // Level badge: a blue-tinted xp sprite with the level number stacked on top, in
                // the lower-left of the troop slot.
                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp"))
                        .tint(new Color(Color.BLUE)));
                MyGameLabel xpLbl = new MyGameLabel(String.valueOf(soldier.getLevel()), SkinStyle.smalldefault);

                Stack xpStack = new Stack();
                xpStack.setSize(30, 30);
                xpStack.setPosition(0, 5, Align.bottomLeft);
                xpStack.addActor(bgXp);
                xpStack.addActor(xpLbl);
                troopG.addActor(xpStack);

                troops.addActor(troopG);
            }
            troops.setPosition(5, 105, Align.bottomLeft);
            mainG.addActor(troops);

            Resource resource = fightHistoryModel.getResource();
            // Main resources in a fixed order: food, wood, stone, iron, elixir. LinkedHashMap
            // keeps that insertion order for arrangeResources.
            LinkedHashMap<ResourceType, Integer> mainRes = new LinkedHashMap<>();
            mainRes.put(ResourceType.food, resource.getFood());
            mainRes.put(ResourceType.wood, resource.getWood());
            mainRes.put(ResourceType.stone, resource.getStone());
            mainRes.put(ResourceType.iron, resource.getIron());
            mainRes.put(ResourceType.elixir, resource.getElixir());

            HorizontalGroup horizontalGroup = arrangeResources(mainRes);
            horizontalGroup.setPosition(5, 55, Align.bottomLeft);
            mainG.addActor(horizontalGroup);

            Gift gift = fightHistoryModel.getGift();
            // Gift resources in their own row below the main one, in the order skin, salt, wool,
            // diamond.
            LinkedHashMap<ResourceType, Integer> secondaryRes = new LinkedHashMap<>();
            secondaryRes.put(ResourceType.skin, gift.getSkin());
            secondaryRes.put(ResourceType.salt, gift.getSalt());
            secondaryRes.put(ResourceType.wool, gift.getWool());
            secondaryRes.put(ResourceType.diamond, gift.getDiamond());

            HorizontalGroup horizontalGroup2 = arrangeResources(secondaryRes);
            horizontalGroup2.setPosition(5, 25, Align.bottomLeft);
            mainG.addActor(horizontalGroup2);

            //group containing cup and share button
            Group grpCupAndReply = new Group();
            int grpH = 70;
            grpCupAndReply.setSize(300, grpH);

            Image imgCup = new Image(cupImp);
            imgCup.setSize(32, 32);
            imgCup.setPosition(0, grpH, Align.topLeft);
            grpCupAndReply.addActor(imgCup);

            MyGameLabel lblCupCount = new MyGameLabel(String.valueOf(fightHistoryModel.getOpponentCup()),
                    SkinStyle.smalldefault);
            lblCupCount.setPosition(35, grpH, Align.topLeft);
            grpCupAndReply.addActor(lblCupCount);

            // Share button currently only sends message 65 with the comingSoon text.
            MyGameTextButton btnShare = new MyGameTextButton(UIAssetManager.resourceBundle.get("share"), SkinStyle.blue);
            btnShare.setSize(200, 60);
            btnShare.setPosition(100, grpH, Align.topLeft);
            grpCupAndReply.addActor(btnShare);
            btnShare.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    MessageManager.getInstance().dispatchMessage(65,
                            UIAssetManager.resourceBundle.get("comingSoon"));
                }
            });

            // Cup count and share button are placed 430 units from the card's left edge, near the
            // top.
            grpCupAndReply.setPosition(430, 205, Align.topLeft);
            mainG.addActor(grpCupAndReply);

            // A 202x2 shadow bar rotated 90 degrees serves as a vertical divider between the card
            // body and the reply and revenge area.
            Image imgLine = new Image(shadowBar);
            imgLine.setSize(202, 2);
            imgLine.rotateBy(90);
            imgLine.setPosition(contentWidthScaled - 80, 6, Align.bottomRight);
            mainG.addActor(imgLine);

            //Group containing Reply and Revenge
            Group grpReplyRevenge = new Group();
            int grgRRWidth = 210;
            grpReplyRevenge.setSize(grgRRWidth, 210);

            Image imgAttachCup = new Image(cupImp);
            imgAttachCup.setSize(60, 60);
            imgAttachCup.setPosition(0, 200, Align.topLeft);
            grpReplyRevenge.addActor(imgAttachCup);

            // A won fight (war result above 0) shows the gained cups with a plus sign. Otherwise,
            // lost cups above 0 show with a minus sign, and anything else shows 0. Example:
            // warResult 1 and gainCup 12 give +12; warResult 0 and loseCup 8 give -8.
            String cup = "0";
            if (fightHistoryModel.getWarResult() > 0) {
                cup = "+" + fightHistoryModel.getGainCup();
            } else if (fightHistoryModel.getLoseCup() > 0) {
                cup = "-" + fightHistoryModel.getLoseCup();
            }

            MyGameLabel lblAttackCupCount = new MyGameLabel(cup, SkinStyle.DEFAULT);
            lblAttackCupCount.setPosition(55, 180, Align.topLeft);
            grpReplyRevenge.addActor(lblAttackCupCount);

            //add stars
            HorizontalGroup grpStars = new HorizontalGroup();
            grpStars.setSize(75, 25);
            // Always three star slots: the first getStars() are filled and the rest empty.
            // Example: 2 stars give filled, filled, empty; any value of 3 or more shows three
            // filled.
            for (int c = 0; c < 3; c++) {
                Image star;
                if (c < fightHistoryModel.getStars()) {
                    star = new Image(fillStar);
                } else {
                    star = new Image(emptyStar);
                }
                grpStars.addActor(new Container<>(star).width(25f).height(25f));
            }
            grpStars.setPosition(200, 145, Align.bottomRight);
            grpReplyRevenge.addActor(grpStars);

            // Destruction percentage with the percent sign placed before the number, for example
            // %75.
            MyGameLabel lblDestroyPercent = new MyGameLabel("%" + String.valueOf(fightHistoryModel.getTotalDamage()),
                    SkinStyle.smalldefault);
            lblDestroyPercent.setPosition(160 + lblDestroyPercent.getWidth() / 2, 200, Align.topRight);
            grpReplyRevenge.addActor(lblDestroyPercent);

            final MyGameTextButton btnReply = new MyGameTextButton(
                    UIAssetManager.resourceBundle.get("fightReport.reply"), SkinStyle.green);
            btnReply.setSize(200, 60);
            btnReply.setPosition(grgRRWidth, 80, Align.bottomRight);

            btnReply.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The button is disabled on the first click, so repeat clicks send no further
                    // requests while one is in flight. Only the failure path enables it again.
                    if (!btnReply.isDisabled()) {
                        btnReply.setDisabled(true);

                        AttackReplyRequest request = new AttackReplyRequest();
                        request.setSessionId(UserData.getSessionId());
                        request.setAttackId(fightHistoryModel.getAttackId());
                        final WorldScreen currentScreen = WorldScreen.instance;
                        GameService.getAttackReplyData(request, new ICallbackService<AttackReplyResponse>() {
                            @Override
                            public void successful(HttpStatus httpStatus, final AttackReplyResponse result) {
                                Gdx.app.postRunnable(new Runnable() {


                                    @Override
                                    public void run() {
                                        // The callback may arrive after the player has left this
                                        // world screen. Comparing with the instance captured at
                                        // click time drops such stale results.
                                        if (currentScreen != WorldScreen.instance) {
                                            return;
                                        }

                                        ReplyModel replyModel = ReplyUtil.makeReadableData(result);
                                        // The current game info is kept in
                                        // LoadStage.beforeTestGameInfo before the replay screen
                                        // opens with the opponent's data and the readable reply
                                        // model.
                                        LoadStage.beforeTestGameInfo = LoadStage.gameInfo;
                                        StartGame.game.gotoReplayShabikhon(replyModel.getOpponentGameInfo(), replyModel);
                                    }
                                });

                            }

                            @Override
                            public void failed(GeneralException exception, String place) {
                                if (currentScreen != WorldScreen.instance) {
                                    return;
                                }
                                btnReply.setDisabled(false);
                                // Finishes the queued HTTP task on failure so the service queue
                                // can move on.
                                HttpServiceQueue.getInstance().finishTask();
                            }

                        });
                    }
                }
            });
            grpReplyRevenge.addActor(btnReply);

            // Revenge is possible only on defence cards whose revenge flag is exactly 1.
            boolean canRevenge = (fightHistoryModel.getRevenge() == 1) && (reportType.equals(ReportType.DEFENCE));
            // Only defence cards get a revenge area. A flag of 1 shows the button, 2 shows the
            // revengeOlderTime label, and any other value shows the attackISRevenge label. Attack
            // cards get nothing here.
            if (reportType.equals(ReportType.DEFENCE)) {
                if (canRevenge) {
                    MyGameTextButton btnRevenge = new MyGameTextButton(
                            UIAssetManager.resourceBundle.get("fightReport.revenge"), SkinStyle.red);
                    btnRevenge.setSize(200, 60);
                    btnRevenge.setPosition(grgRRWidth, 10, Align.bottomRight);
                    grpReplyRevenge.addActor(btnRevenge);
                    btnRevenge.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            // A dialog locks the screen until the revenge request answers, and
                            // both outcomes cancel it.
                            final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                            RevengeRequest revengeRequest = new RevengeRequest();
                            revengeRequest.setSessionId(UserData.getSessionId());
                            revengeRequest.setAttackId(fightHistoryModel.getAttackId());
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.revenge(revengeRequest, new ICallbackService<UserGameData>() {
                                @Override
                                public void successful(HttpStatus httpStatus, final UserGameData result) {
                                    Gdx.app.postRunnable(new Runnable() {


                                        @Override
                                        public void run() {
                                            if (currentScreen != WorldScreen.instance) {
                                                return;
                                            }

                                            dialogWindow.cancel();
                                            // On success the world screen fades first. Then the
                                            // base data is normalized and the attack screen opens
                                            // in revenge mode.
                                            WorldScreen.instance.fadeIn(null, new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameInfo.normalizeInBuy(result);
                                                    StartGame.game.gotoAttack(new GameInfo(result), ScreenModeEnum.attackRevenge);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen != WorldScreen.instance) {
                                        return;
                                    }
                                    // The queue task is finished and the lock dialog removed
                                    // before any message is shown.
                                    HttpServiceQueue.getInstance().finishTask();
                                    dialogWindow.cancel();
                                    // Known server error codes each map to a bundle message sent
                                    // as message 65. Any other code goes to the default failure
                                    // handler with the place text.
                                    if (exception.getExceptionCode() == 1001) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("fightReport.revenge.userIsOnline"));
                                    } else if (exception.getExceptionCode() == 1002) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("fightReport.revenge.userIsUnderAttack"));

                                    } else if (exception.getExceptionCode() == 3136) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("fightReport.revenge.userIsUnderAttackRe"));

                                    } else if (exception.getExceptionCode() == 1003) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("fightReport.revenge.userHasShield"));

                                    } else if (exception.getExceptionCode() == 6005) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("fightReport.revenge.userIsInSameClan"));
                                    } else if (exception.getExceptionCode() == 3137) {
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("bundle.noEnoughEnergy"));
                                    }else {
                                        //other errors go to the default error handler
                                        DefaultICallbackService.getInstance().failed(exception, getClass().getName() + " on revenge");
                                    }

                                }
                            });

                        }
                    });
                } else if (fightHistoryModel.getRevenge() == 2) {
                    MyGameLabel btnRevenge = new MyGameLabel(
                            UIAssetManager.resourceBundle.get("revengeOlderTime"), SkinStyle.DEFAULT);
                    btnRevenge.setPosition(grgRRWidth, 10, Align.bottomRight);
                    grpReplyRevenge.addActor(btnRevenge);
                } else {
                    MyGameLabel btnRevenge = new MyGameLabel(
                            UIAssetManager.resourceBundle.get("attackISRevenge"), SkinStyle.DEFAULT);
                    btnRevenge.setPosition(grgRRWidth, 10, Align.bottomRight);
                    grpReplyRevenge.addActor(btnRevenge);
                }


            }
            // The reply and revenge group is right-aligned to content width minus 70, the same as
            // the card's inner width.
            grpReplyRevenge.setPosition(contentWidthScaled - 70, 0, Align.bottomRight);

            mainG.addActor(grpReplyRevenge);

            // Elapsed time is now minus the fight start converted to local time, divided by 1000
            // to get seconds. Example: a difference of 3600000 ms passes 3600 to getSplitTime, and
            // ' ago' is appended.
            Label time = new Label(
                    TimeUtil.getSplitTime((TimeUtil.currentTimeMillis() - TimeUtil.convertToLocalDate(fightHistoryModel.getStartTime())) / 1000)
                            + " ago",
                    UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            time.setPosition(contentWidthScaled - 300, 10, Align.bottomRight);
            mainG.addActor(time);
            MyGameTextButton reportCheat = new MyGameTextButton(
                    UIAssetManager.resourceBundle.get("bundle.cheatReport"), SkinStyle.smalldefault);
            // The cheat report button's bottom-right corner is placed at the time label's
            // top-right corner, so it sits just above it.
            reportCheat.setPosition(time.getRight(), time.getTop(), Align.bottomRight);
            // Copied to locals so the listener reports this card's fight even after the loop moves
            // on.
            final long attackId = fightHistoryModel.getAttackId();
            final String opponent = fightHistoryModel.getOpponent();
            reportCheat.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    reportAttack(attackId, opponent, reportType);
                }
            });

            mainG.addActor(reportCheat);

            final Image img;
            // War result 0 gives a red background and any other value green, both at 40% opacity.
            if (fightHistoryModel.getWarResult() == 0) {
                img = new Image(UIAssetManager.getGraphics().createPatch(
                        "redB"));
            } else {
                img = new Image(UIAssetManager.getGraphics().createPatch("greenB"));
            }
            img.getColor().a = 0.4f;
            img.setSize(contentWidthScaled - 60, 210);

            final Group itemGroup = new Group();
            itemGroup.setSize(contentWidthScaled - 60, 210);
            itemGroup.setOrigin(Align.top);
            itemGroup.addActor(img);
            itemGroup.addActor(mainG);

            itemGroup.addAction(sequence(alpha(0),
                    delay(i * 0.2f),
                    parallel(
                            scaleTo(1, 0),
                            scaleTo(1, 1, 0.3f),
                            alpha(1, 0.3f)
                    )));
            final Container<Group> item = new Container<Group>(itemGroup).align(Align.topLeft).size(contentWidthScaled - 60,
                    210);
            groupList.addActor(item);
            groupList.space(5);

            // Final copy of canRevenge so the menu built on click knows whether this fight allows
            // revenge.
            final boolean revengeAllowed = canRevenge;
            item.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Clicks on a button, or on a direct child of a button, are ignored here so
                    // the card's own buttons do not also toggle the menu.
                    if (event.getTarget() instanceof Button
                            || event.getTarget().getParent() instanceof Button) {

                    } else {
                        // A second click on the card whose menu is open closes it and stops. A
                        // click on another card closes the old menu and opens a new one. The id is
                        // copied before clearMenu sets the field to null.
                        if (userMenu != null) {
                            String currentMenuId = new String(userMenu.getMenuId());
                            clearMenu();
                            if (currentMenuId.equals(String.valueOf(fightHistoryModel.getAttackId()))) {
                                return;
                            }
                        }
                        createMenu(fightHistoryModel.getOpponent(),
                                fightHistoryModel.getOpponentId(), fightHistoryModel.getOpponentClanId(),
                                fightHistoryModel.getAttackId(), revengeAllowed);
                        // The card is brought to the front of the list so the menu, which is added
                        // inside this card, draws over the cards after it.
                        EffectUtil.addActorEffect(userMenu);
                        item.toFront();
                        mainG.addActor(userMenu);

                        int align = Align.topLeft;
                        float xPos = imgMenu.getRight();
                        float yPos = imgMenu.getTop();

                        // The menu's top-left corner is placed 5 units right of and 10 units above
                        // the menu icon's top-right corner.
                        userMenu.setPosition(5 + xPos, 10 + yPos, align);
                    }
                }
            });
            i++;
        }
    }

    /**
     * Callers check that userMenu is non-null first. The menu group is emptied and the field set
     * to null, so the next card click builds a new one.
     */
    private void clearMenu() {
        userMenu.clear();
        userMenu = null;
    }

    /**
     * Wraps the chosen list in a new scroll pane with an all-null style, so no background or
     * scroll bar drawables are set. The pane becomes the only child of reportResultContainer.
     */
    private void fillReportPane(ReportType reportType) {
        reportResultContainer.clear();
        ScrollPane searchResultPane = new ScrollPane(getReportGroupList(reportType),
                new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        reportResultContainer.add(new Container(searchResultPane).size(contentWidthScaled - 50, contentHeightScaled - 180)
                .padTop(25).padLeft(0).align(Align.topLeft));
    }

    /**
     * Lists are created lazily, one per report type, aligned top-left, and reused across tab
     * switches.
     */
    private VerticalGroup getReportGroupList(ReportType reportType) {
        if (mapReportGroupList.get(reportType) == null) {
            mapReportGroupList.put(reportType, new VerticalGroup().align(Align.topLeft));
        }
        return mapReportGroupList.get(reportType);
    }

    /**
     * Builds the opponent menu without showing it; the caller adds it to the card. Visit is
     * offered only when the opponent is not the current user, and the clan button only when a clan
     * id is present, so the menu can hold zero, one or two buttons.
     */
    public void createMenu(String title, final Long userId, Integer clanId,
                              final Integer attackId, final boolean canRevenge) {
        final ArrayList<TextButton> lstBtn = new ArrayList<TextButton>();

        if (!WorldScreen.instance.gameInfo.userInfo.getUserId().equals(userId)) {
            MyGameTextButton btnVisit = new MyGameTextButton(UIAssetManager.resourceBundle.get("visit"),
                    SkinStyle.smalldefault);
            btnVisit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");

                    UserDataRequest userDataRequest = new UserDataRequest();
                    userDataRequest.setSessionId(UserData.getSessionId());
                    userDataRequest.setUserId(userId);
                    // The visit request is sent only after the world screen fade has completed.
                    WorldScreen.instance.fadeIn(null, new Runnable() {
                        @Override
                        public void run() {
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.getUserData(userDataRequest, new ICallbackService<UserGameData>() {
                                @Override
                                public void successful(HttpStatus httpStatus, final UserGameData result) {
                                    GameInfo.normalizeInBuy(result);
                                    result.getInProgressSoldier().clear(); //not needed for a visit
                                    Gdx.app.postRunnable(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The visit screen opens only if the world screen is
                                            // still the one that started the request. The revenge
                                            // flag and attack id are passed on to it.
                                            if (currentScreen == WorldScreen.instance) {
                                                StartGame.game.gotoVisit(new GameInfo(result), canRevenge, attackId);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    // On failure the queue task is finished, the error is reported
                                    // to the server, and a serviceNotAvailable message is shown,
                                    // but only while the same world screen is active.
                                    if (currentScreen == WorldScreen.instance) {
                                        HttpServiceQueue.getInstance().finishTask();
                                        CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getUserData");
                                        MessageManager.getInstance().dispatchMessage(65,
                                                UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                                    }
                                }
                            });
                        }
                    });

                }
            });
            lstBtn.add(btnVisit);
        }

        if (clanId != null) {
            MyGameTextButton btnViewClan = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.visit"),
                    SkinStyle.smalldefault);
            btnViewClan.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Opens the clan panel on the UI stage for the opponent's clan id.
                    UIStage.instance.showClanPanel(clanId);
                }
            });
            lstBtn.add(btnViewClan);
        }

        userMenu = new MenuGroup(title, lstBtn, 200f);
        // The menu id records the attack id as text, which the card click compares to detect a
        // second click on the same card. attackId must be non-null here.
        userMenu.setMenuId(attackId.toString());
    }

    /**
     * Builds a row with one icon and count for each entry above 0, in map order, spaced 20 units
     * apart. Example: food 500, wood 0, stone 40 shows only food and stone. Each key maps to a
     * sprite name (elixir uses exir); a type without a case throws IllegalArgumentException.
     */
    private HorizontalGroup arrangeResources(LinkedHashMap<ResourceType, Integer> res) {
        HorizontalGroup horizontalGroup = new HorizontalGroup();

        for (Map.Entry<ResourceType, Integer> entry : res.entrySet()) {
            if (entry.getValue() > 0) {
                HorizontalGroup hg = new HorizontalGroup().space(3);
                String resourceKey;
                switch (entry.getKey()) {

                    case skin:
                        resourceKey = "skin";
                        break;

                    case stone:
                        resourceKey = "stone";
                        break;

                    case elixir:
                        resourceKey = "exir";
                        break;

                    case gold:
                        resourceKey = "gold";
                        break;

                    case wood:
                        resourceKey = "wood";
                        break;

                    case wool:
                        resourceKey = "wool";
                        break;

                    case iron:
                        resourceKey = "iron";
                        break;

                    case food:
                        resourceKey = "food";
                        break;

                    case salt:
                        resourceKey = "salt";
                        break;

                    case diamond:
                        resourceKey = "diamond";
                        break;

                    default:
                        throw new IllegalArgumentException("invalid resource key " + entry.getKey());
                }
                Image resIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(resourceKey)));
                hg.addActor(new Container(resIcon).size(28, 28));

                Label label = new Label("" + entry.getValue(),
                        UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
                // Counts are drawn in opaque black, the same colour as the clan name label.
                label.setColor(new Color(0, 0, 0, 1));
                hg.addActor(label);
                horizontalGroup.addActor(hg);

            }
        }


        horizontalGroup.space(20);
        return horizontalGroup;
    }

    /**
     * Uses the cached response when present. Otherwise it requests the history with the session
     * id, then caches it and builds cards on the render thread. On failure, an exception that
     * checkCommonException does not handle is reported and a serviceNotAvailable message is shown;
     * in both cases the panel closes.
     */
    private void getAttackReport() {
        if (resultAtt != null) {
            makeSearchResult(resultAtt, ReportType.ATTACK);
        } else {
            SessionRequest sessionRequest = new SessionRequest();
            sessionRequest.setSessionId(UserData.getSessionId());
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.getAttackHistory(sessionRequest, new ICallbackService<FightHistoryResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, final FightHistoryResponse result) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {
                                resultAtt = result;
                                makeSearchResult(resultAtt, ReportType.ATTACK);
                            }
                        }
                    });
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    if (currentScreen == WorldScreen.instance) {
                        if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
                            CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getAttackHistory");
                            MessageManager.getInstance().dispatchMessage(65,
                                    UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                        }
                        onExitClicked();
                    }
                }
            });
        }
    }

    /**
     * Same flow as getAttackReport, but for defence history. It fills resultDef and the DEFENCE
     * list, so those cards include revenge controls.
     */
    private void getDefenceReport() {
        if (resultDef != null) {
            makeSearchResult(resultDef, ReportType.DEFENCE);
        } else {
            SessionRequest sessionRequest = new SessionRequest();
            sessionRequest.setSessionId(UserData.getSessionId());
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.getDefenceHistory(sessionRequest, new ICallbackService<FightHistoryResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, final FightHistoryResponse result) {
                    Gdx.app.postRunnable(new Runnable() {


                        @Override
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {
                                resultDef = result;
                                makeSearchResult(resultDef, ReportType.DEFENCE);
                            }
                        }
                    });
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    if (currentScreen == WorldScreen.instance) {
                        if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
                            CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getDefenceHistory");
                            MessageManager.getInstance().dispatchMessage(65,
                                    UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                        }
                        onExitClicked();
                    }
                }
            });
        }
    }

    /**
     * Same caching pattern as the history loaders, but it requests 10 news items starting at
     * offset 1. On success it also records the highest news id it received.
     */
    private void getNewsReport() {
        if (resultNews != null) {
            makeNews(resultNews, ReportType.NEWS);
        } else {
            NewsRequest sessionRequest = new NewsRequest();
            sessionRequest.setSessionId(UserData.getSessionId());
            sessionRequest.setCount(10);
            sessionRequest.setOffset(1);

            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.getNews(sessionRequest, new ICallbackService<NewsResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, final NewsResponse result) {
                    if (currentScreen == WorldScreen.instance) {
                        // The highest id in the response becomes the saved last news id, which
                        // lowers the unread count makeTabs computes next time. Example: ids 40,
                        // 42, 41 save 42. This runs in the callback itself, before switching to
                        // the render thread.
                        Integer lastId = null;
                        if (result.getNews() != null) {
                            for (NewsModel newsModel : result.getNews()) {
                                if (lastId == null || newsModel.getId() > lastId) {
                                    lastId = newsModel.getId();
                                }
                            }
                        }
                        if (lastId != null) {
                            UserData.setLastNewsId(lastId);
                            UserData.saveData();
                        }

                        Gdx.app.postRunnable(new Runnable() {


                            @Override
                            public void run() {
                                if (currentScreen == WorldScreen.instance) {
                                    resultNews = result;
                                    makeNews(resultNews, ReportType.NEWS);
                                }
                            }
                        });
                    }
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    if (currentScreen == WorldScreen.instance) {
                        if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
                            CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getDefenceHistory");
                            MessageManager.getInstance().dispatchMessage(65,
                                    UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                        }
                        onExitClicked();
                    }
                }
            });
        }
    }

    /**
     * Allows at most five cheat reports per 24 hours. The send times, in server time and oldest
     * first, are kept as a JSON list of up to five longs in UserData.
     */
    private void reportAttack(final long attackId, String opponent, final ReportType type) {
        final Array<Long> last5 = new Array<>();
        boolean canSendMassage = true;

        try {
            String json = UserData.getLast5AttackReports();
            if (json != null && !json.equals("")) {
                // Holds the server time 24 hours ago: now, minus the offset to the server, minus
                // 86400 * 1000 = 86400000 ms.
                long aDayFromNow = TimeUtil.currentTimeMillis() - UserData.getDiffWithServer() - 86400 * 1000;
                last5.addAll(CommonUtil.makeJson().fromJson(Array.class, Long.class, json));
                // Sending is blocked only when five times are stored and the oldest is still
                // within the last day. Example: five sends with the oldest 10 hours ago block a
                // new one; if the oldest was 30 hours ago, sending is allowed.
                if (last5.size >= 5) {
                    Long oldestIn5 = last5.get(0);
                    if (oldestIn5 > aDayFromNow) {
                        canSendMassage = false;
                    }
                }
            }
        } catch (Exception e) {
            // A stored list that cannot be read is reported, and sending stays allowed.
            CommonUtil.sendErrorToServer(e, "error On getting Last send cheatReportHistory");
        }

        if (canSendMassage) {
            CheatReportPanel cheatReportPanel = new CheatReportPanel(UIStage.instance.getWidth(),
                    UIStage.instance.getHeight(), attackId, opponent) {
                @Override
                protected void doSendMsg(String text) {
                    super.doSendMsg(text);

                    // Drops the oldest entries until four remain, then appends the current server
                    // time, so the saved list never grows past five.
                    while (last5.size >= 5) {
                        last5.removeIndex(0);
                    }
                    long nowServerDate = (TimeUtil.currentTimeMillis() - UserData.getDiffWithServer());
                    last5.add(nowServerDate);

                    try {
                        String json = CommonUtil.makeJson().toJson(last5, Array.class, Long.class);
                        UserData.setLast5AttackReports(json);
                        UserData.saveData();
                    } catch (Exception e1) {
                        CommonUtil.sendErrorToServer(e1, "error On saving Last send cheatReportHistory");

                    }


                    CheatReportRequest request = new CheatReportRequest();
                    request.setSessionId(UserData.getSessionId());
                    request.setAttackId(attackId);
                    // The description is prefixed with the report type name, for example
                    // DEFENCE:text, so the server can tell which tab the report came from.
                    request.setDescription(type.name() + ":" + text);

                    // The request result goes to the default callback handler, so this panel does
                    // not react to success or failure.
                    GameService.sendAttackCheatReport(request, DefaultICallbackService.getInstance());
                    onExitClicked();
                }
            };

            // The cheat panel is added to the UI stage itself, not to this panel, with the shared
            // entry effect.
            EffectUtil.addActorEffect(cheatReportPanel);
            UIStage.instance.addActor(cheatReportPanel);
        } else {
            // Over the limit, only message 65 with the cheatReportLimitErr text is sent and no
            // panel opens.
            MessageManager.getInstance().dispatchMessage(65,
                    UIAssetManager.resourceBundle.get("bundle.cheatReportLimitErr"));
        }
    }
}
