/*
 * Builds an in-game shop panel that shows gold packages as cards and runs a purchase through the
 * game server and the store payment service, crediting gold when it succeeds. Every view (loading
 * dots, package cards, ticket list, error labels) is swapped into one static content container. A
 * package card's click opens a lock screen and stores it in the modal field. doPayCall then chains
 * register, store purchase, server verification, store consume and server apply, and each outcome
 * closes that modal. Server callbacks act only if WorldScreen.instance is still the screen
 * captured when the request was sent, and scene2d changes are mostly posted to the render thread.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.AddTicketRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.ApplyPackageRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RegisterBuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RemoveTicketRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TicketRewardModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TicketStatus;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TransactionVerifyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.UserTicketResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.model.UserTicketModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;
import com.telvatro.tool.payment.BuyFinishListener;
import com.telvatro.tool.payment.ConsumePackageListener;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.payment.PackageStatusFinishListener;
import com.telvatro.tool.payment.models.PackageItem;
import com.telvatro.tool.payment.models.PackageRequest;
import com.telvatro.tool.payment.models.PackageTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuyPackagePnl extends AbstractPanel {

    /**
     * Static, so every instance shares it. The first fillPanel call creates it, and later panels
     * reuse it; adding it to a new panel's stack moves it there. makeLoading, loadTickets, the
     * fetch callbacks and the error paths all replace its child with setActor, so whichever runs
     * last decides what is shown.
     */
    static Container content;
    /**
     * Lock-screen dialog opened by a package card's click just before doPayCall. The purchase
     * callbacks cancel it through this field when the flow completes, is canceled or fails, so
     * doPayCall relies on it being set first.
     */
    DialogWindow modal;

    /**
     * Rows that updateList draws. loadTickets clears and refills it from the server, a redeemed
     * code appends one entry, and deleting an invalid ticket removes that entry.
     */
    List<UserTicketModel> userTickets = new ArrayList<>();


    public BuyPackagePnl(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(1200, 650);
    }


    @Override
    protected void fillPanel(Stack container) {

        Button close = makeExitBtn();

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // Stack children draw in the order they are added, later ones on top: the close button
        // first, then the title, the content area and finally the help group.
        container.add(new Container(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label title = new Label(UIAssetManager.resourceBundle.get("bundle.buyPackage"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container(title).align(Align.top).padTop(14));


        // The container is created once and then kept, so a reopened panel shows the same
        // container again. That container is refilled at once by loadMarketPackages below.
        if (content == null) {
            content = new Container().fill();
        }
        container.add(content);
        // content is added after the close button and fills the stack, so it would cover the
        // button. Moving the button's wrapping container to the front keeps it drawn on top, and
        // scene2d hit-testing checks the topmost children first, so it still gets clicks.
        close.getParent().toFront();

        // Must run after content is in place, because it writes the loading view into content
        // straight away.
        loadMarketPackages();


        HorizontalGroup hr = new HorizontalGroup();


        Button help = makeHelpBtn();
        help.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the URL stored under the help.gold bundle key through the platform game
                // service.
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("help.gold"));
            }
        });
        hr.addActor(new Container(help).height(62));

        container.add(new Container(hr).pad(5).align(Align.topRight));
    }

    /**
     * Puts a grey loading label into content with a dots label under it. A repeating action sets
     * the dots to ".", "..", "..." and "" with a 0.7 s delay before each step, so one cycle takes
     * 2.8 s. The action belongs to the dots label, so it no longer advances once content swaps
     * that label out of the stage.
     */
    private void makeLoading() {
        Table loadingGroup = new Table();
        loadingGroup.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading"), SkinStyle.NORMAL, Color.GRAY));
        loadingGroup.row();
        final MyGameLabel dotsLbl = new MyGameLabel("", SkinStyle.NORMAL, Color.GRAY);
        loadingGroup.add(dotsLbl);

        dotsLbl.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(
                        Actions.delay(0.7f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dotsLbl.setText(".");
                            }
                        })),

                        Actions.delay(0.7f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dotsLbl.setText("..");
                            }
                        })),

                        Actions.delay(0.7f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dotsLbl.setText("...");
                            }
                        })),

                        Actions.delay(0.7f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dotsLbl.setText("");
                            }
                        })))));
        content.setActor(loadingGroup);
    }

    /**
     * Returns a 124 by 62 blue text button labelled with the localized "help" text. fillPanel
     * wraps it in a container 62 high and places it at the top right.
     */
    protected Button makeHelpBtn() {
        MyGameTextButton close = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        close.setSize(124, 62);
        return close;
    }

    /**
     * Builds the ticket view: a code field and save button on top, an items table below, then a
     * lock-screened request for the user's tickets that fills the table through updateList. The
     * items table is final because the redeem, fetch and delete callbacks all redraw this same
     * table.
     */
    private void loadTickets() {
        makeLoading();
        Table ticketLayout = new Table().pad(90, 20, 15, 20).align(Align.topLeft);

        ticketLayout.add(new MyGameLabel("code:", SkinStyle.NORMALS, Color.BLACK));
        final GameTextField field = new GameTextField("", SkinStyle.DEFAULT);
        ticketLayout.add(field).width(150);

        MyGameTextButton save = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.save"), SkinStyle.green);
        ticketLayout.add(save).align(Align.left).expandX();
        ticketLayout.row();

        final Table items = new Table();
        ticketLayout.add(items).colspan(3);


        // The ticket layout replaces the content child before the ticket list arrives; the lock
        // screen opened below covers the wait.
        content.setActor(ticketLayout);


        save.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Redeem flow: lock the screen and send the session id with the typed code. On
                // success, the returned reward is converted and appended as a new row.
                final DialogWindow lockScreen = UiFactory.lockScreen(getStage());
                AddTicketRequest request = new AddTicketRequest();
                request.setSessionId(UserData.getSessionId());
                // Trimmed, so spaces around the typed code are not sent to the server.
                request.setTicket(field.getText().trim());
                // The screen captured here is compared with WorldScreen.instance in both
                // callbacks. If the world screen was replaced while the request ran, the result is
                // ignored and the old UI is left alone.
                final WorldScreen currentScreen = WorldScreen.instance;
                GameService.addTicket(request, new ICallbackService<TicketRewardModel>() {
                    @Override
                    public void successful(HttpStatus httpStatus, TicketRewardModel result) {
                        // Closes the lock, empties the field for the next code, then appends the
                        // converted ticket and redraws, so the list grows without a refetch.
                        if (currentScreen == WorldScreen.instance) {
                            lockScreen.cancel();
                            field.setText("");
                            UserTicketModel model = makeModel(result);
                            userTickets.add(model);
                            updateList(items);
                        }

                    }

                    @Override
                    public void failed(GeneralException exception, String place) {
                        if (currentScreen == WorldScreen.instance) {
                            lockScreen.cancel();
                            DefaultICallbackService.getInstance().failed(exception, place);
                        }
                    }
                });


            }
        });


        // Initial load of the user's saved tickets, guarded by its own lock screen and screen
        // capture.
        final DialogWindow lockScreen = UiFactory.lockScreen(getStage());
        final WorldScreen currentScreen = WorldScreen.instance;
        GameService.getUserTickets(new SessionRequest(UserData.getSessionId()), new ICallbackService<UserTicketResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, final UserTicketResponse result) {
                lockScreen.cancel();
                // The lock is canceled at once, but rebuilding the list is posted with
                // postRunnable so the table is changed on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (currentScreen == WorldScreen.instance) {

                            // Cleared before refilling, so a repeated load does not duplicate
                            // rows.
                            userTickets.clear();
                            // A null or empty item list leaves userTickets empty, and updateList
                            // then shows the single "---" cell.
                            if (result.getItems() != null && result.getItems().size > 0) {
                                for (TicketRewardModel model : result.getItems()) {
                                    UserTicketModel ticketModel = makeModel(model);
                                    userTickets.add(ticketModel);
                                }

                            }
                            updateList(items);
                        }
                    }
                });
            }

            @Override
            public void failed(GeneralException exception, String place) {
                if (currentScreen == WorldScreen.instance) {
                    lockScreen.cancel();
                    DefaultICallbackService.getInstance().failed(exception, place);
                }
            }
        });

    }

    /**
     * Clears the table and redraws it from userTickets. An empty list gives one "---" cell.
     * Otherwise it draws a seven-column header row, then one row per ticket: code, label, save
     * date, expire date, status, use date, and a delete cell.
     */
    private void updateList(Table items) {

        items.clear();
        if (userTickets.isEmpty()) {
            items.add(new MyGameLabel("---", SkinStyle.NORMAL, Color.BLACK));
        } else {
            items.add(new MyGameLabel("ticket", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("title", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("saveDate", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("expDate", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("Status", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("UseDate", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.add(new MyGameLabel("Delete", SkinStyle.NORMAL, Color.DARK_GRAY));
            items.row();
            for (final UserTicketModel userTicket : userTickets) {

                items.add(new MyGameLabel(userTicket.getCode(), SkinStyle.NORMAL, Color.BLACK));
                items.add(new MyGameLabel(userTicket.getItemLabel(), SkinStyle.NORMAL, Color.BLACK));

                // Dates are shown as time elapsed up to now. For example, a ticket saved 90000 ms
                // ago gives 90000 / 1000 = 90, which getSplitTime formats, and " before" is
                // appended.
                String saveDate = TimeUtil.getSplitTime((TimeUtil.currentTimeMillis() - userTicket.getSaveDate()) / 1000) + " before";

                items.add(new MyGameLabel(saveDate, SkinStyle.NORMAL, Color.BLACK));
                String expDate = "---";
                // Expire and use dates can be null, because makeModel leaves them unset for empty
                // strings, and they then show "---". The expire date uses the same now-minus-date
                // formula as the other dates.
                if (userTicket.getExpireDate() != null) {
                    expDate = TimeUtil.getSplitTime((TimeUtil.currentTimeMillis() - userTicket.getExpireDate()) / 1000) + " before";
                }
                items.add(new MyGameLabel(expDate, SkinStyle.NORMAL, Color.BLACK));

                String statusLbl = userTicket.getStatus().name();
                items.add(new MyGameLabel(statusLbl, SkinStyle.NORMAL, Color.BLACK));
                String useDate = "---";
                if (userTicket.getUseDate() != null) {
                    useDate = TimeUtil.getSplitTime((TimeUtil.currentTimeMillis() - userTicket.getUseDate()) / 1000) + " before";

                }
                items.add(new MyGameLabel(useDate, SkinStyle.NORMAL, Color.BLACK));
                // Only INVALID tickets get a delete button. Every other status gets a "---" label,
                // so each row still has seven cells and the columns stay lined up.
                if (userTicket.getStatus() != TicketStatus.INVALID) {
                    items.add(new MyGameLabel("---", SkinStyle.NORMAL, Color.BLACK));

                } else {
                    MyGameTextButton delBtn = new MyGameTextButton("X", SkinStyle.red);
                    delBtn.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            final DialogWindow lockScreen = UiFactory.lockScreen(getStage());
                            RemoveTicketRequest request = new RemoveTicketRequest();
                            request.setSessionId(UserData.getSessionId());
                            // Deletes by the server id. On success, the captured ticket object is
                            // removed from userTickets and the same items table is redrawn.
                            request.setTicketID(userTicket.getId());
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.removeTicket(request, new ICallbackService<Boolean>() {
                                @Override
                                public void successful(HttpStatus httpStatus, Boolean result) {
                                    if (currentScreen == WorldScreen.instance) {
                                        lockScreen.cancel();
                                        userTickets.remove(userTicket);
                                        updateList(items);
                                    }

                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        lockScreen.cancel();
                                        DefaultICallbackService.getInstance().failed(exception, place);
                                    }
                                }
                            });
                        }
                    });

                    // The delete button cell is fixed at 50 by 50.
                    items.add(delBtn).size(50);


                }
                items.row();
            }
        }

    }

    /**
     * Copies the server reward into a UserTicketModel and converts the date strings with
     * TimeUtil.convertToLocalDate. The save date is always converted; the use and expire dates are
     * converted only when they are neither null nor empty, and otherwise stay unset, which
     * updateList renders as "---".
     */
    public UserTicketModel makeModel(TicketRewardModel model) {

        UserTicketModel ticketModel = new UserTicketModel();
        ticketModel.setId(model.getId());
        ticketModel.setCode(model.getCode());
        ticketModel.setItemId(model.getItemId());
        ticketModel.setItemLabel(model.getItemLabel());
        ticketModel.setStatus(model.getStatus());
        ticketModel.setSaveDate(TimeUtil.convertToLocalDate(model.getSaveDate()));
        if (model.getUseDate() != null && !model.getUseDate().equals("")) {
            ticketModel.setUseDate(TimeUtil.convertToLocalDate(model.getUseDate()));
        }
        if (model.getExpireDate() != null && !model.getExpireDate().equals("")) {
            ticketModel.setExpireDate(TimeUtil.convertToLocalDate(model.getExpireDate()));
        }
        return ticketModel;

    }


    /**
     * Shows the loading view first. If the payment service still needs initialization, it replaces
     * that view with a red "no entry" message, with the current market name appended (nothing when
     * no market is set), and stops. Otherwise it hands off to tryFetch with a count of 5.
     */
    private void loadMarketPackages() {
        makeLoading();
        if (StartGame.game.getPaymentService().isInitRequired()) {
            content.setActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.NoEntryFound") + " " +
                    (MarketUtil.getCurrentMarket() == null ? "" : MarketUtil.getCurrentMarket()), SkinStyle.NORMAL, Color.RED));
            return;
        }
        tryFetch(5);
    }

    /**
     * Creates an anonymous PackageStatusFinishListener and immediately calls its own onError with
     * an IllegalStateException whose message contains "(response: 6:Error)". With tryCount 5, that
     * takes the fallback branch, so the cards are built from the five entries of the local
     * inAppPackageBundle.
     */
    private void tryFetch(final int tryCount) {
        new PackageStatusFinishListener() {

            @Override
            public void onPackageFetchFinished(final Map<String, PackageItem> availablePackages, List<PackageTransaction> transactionList) {
                // Card building is posted to the render thread, because this method may be called
                // from a non-UI thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (availablePackages.isEmpty()) {
                            content.setActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.NoEntryFound") + " " +
                                    (MarketUtil.getCurrentMarket() == null ? "" : MarketUtil.getCurrentMarket()), SkinStyle.NORMAL, Color.RED));

                            return;
                        }

                        // One row of cards. Each cell expands and fills, so the cards share the
                        // row's width. The 90 top padding leaves room for the title and the corner
                        // buttons.
                        Table hr = new Table().pad(90, 20, 15, 20);
                        // Cards appear in the map's iteration order; for the LinkedHashMap built
                        // in onError, that is bundle index 0 to 4.
                        for (PackageItem item : availablePackages.values()) {

                            Actor actorItem = makeItem(item);
                            hr.add(actorItem).expand().fill();
                        }
                        content.setActor(hr);

                    }
                });
            }

            @Override
            public void onError(RuntimeException ex) {

                // Fall back to the locally bundled package list when the market reports an error
                if (ex.getMessage().contains("(response: 6:Error)") && tryCount > 0) {
                    LinkedHashMap<String, PackageItem> availablePackages = new LinkedHashMap<>();
                    // Reads indices 0 to 4, with keys such as "package.0.price" and
                    // "package.0.packageKey". Entries are keyed by packageKey, so two indices with
                    // the same key would collapse into one card.
                    for (int i = 0; i < 5; i++) {
                        PackageItem packageItem = new PackageItem();
                        packageItem.setPrice(UIAssetManager.inAppPackageBundle.get("package." + i + ".price"));

                        packageItem.setOriginal(UIAssetManager.inAppPackageBundle.get("package." + i + ".original"));
                        packageItem.setPackageKey(UIAssetManager.inAppPackageBundle.get("package." + i + ".packageKey"));

                        packageItem.setName(UIAssetManager.inAppPackageBundle.get("package." + i + ".name"));
                        packageItem.setDesc(UIAssetManager.inAppPackageBundle.get("package." + i + ".desc"));
                        availablePackages.put(packageItem.getPackageKey(), packageItem);
                    }
                    // Reuses the success path with an empty transaction list; that method posts
                    // its own UI work to the render thread.
                    onPackageFetchFinished(availablePackages, new ArrayList<PackageTransaction>());
                    return;
                }

                content.setActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.NoEntryFound"), SkinStyle.NORMAL, Color.RED));
            }

            @Override
            public void onInvalidState(IllegalStateException ex) {
                // Exceptions whose message starts with "Can't start async operation (" are
                // ignored; every other invalid-state exception is logged under "paymentBuyByUser".
                if (!ex.getMessage().startsWith("Can't start async operation (")) {
                    CommonUtil.doLog(ex, "paymentBuyByUser");
                    return;
                }
            }
        }.onError(new IllegalStateException("(response: 6:Error)"));
    }

    /**
     * Runs the purchase in order. First the game server registers the buy and returns a
     * transaction key. Then the store buys the package with a payload built from that key. Next
     * the server verifies the store's token, the store consumes the package, and the server
     * applies it and returns the gold to credit. Each step starts only inside the previous step's
     * success callback, and every ending closes modal.
     */
    private void doPayCall(final PackageItem item) {

        RegisterBuyRequest request = new RegisterBuyRequest();
        request.setSessionId(UserData.getSessionId());
        request.setUserId(UserData.getUserId());
        request.setPackageKey(item.getPackageKey());
        request.setPrice(item.getPrice());
        final WorldScreen currentScreen = WorldScreen.instance;
        // Step one: the server records the user, package key and price, and returns the
        // transaction key used in the payload.
        GameService.paymentDoRegister(request, new ICallbackService<String>() {
            @Override
            public void successful(HttpStatus httpStatus, final String transactionKey) {
                if (currentScreen == WorldScreen.instance) {

                    // The payload joins the user id and the transaction key with a dash. For
                    // example, user 42 and key "abc" give "42-abc".
                    final String payload = UserData.getUserId() + "-" + transactionKey;
                    PackageRequest buyRequest = new PackageRequest();
                    buyRequest.setUserId(UserData.getUserId());
                    buyRequest.setPrice(item.getPrice());
                    buyRequest.setPackageKey(item.getPackageKey());
                    // Step two: the store purchase. Its listener receives the token and the
                    // payload that the store hands back.
                    StartGame.game.getPaymentService().buyPackage(buyRequest, payload, new BuyFinishListener() {
                        @Override
                        public void onBuyFinished(final String token, final String transactionPayload) {
                            // Android only: reports the payment to the game service with the price
                            // reduced to its digits by getPrice, the package key, the category
                            // "Apparel", the payload and the user id.
                            if (StartGame.game.getPlatform() == GamePlatform.ANDROID) {
                                StartGame.game.getGameService().payment(getPrice(item.getPrice()), item.getPackageKey(), "Apparel", payload, UserData.getUserId());
                            }

                            // Step three: server verification uses the token and payload as
                            // returned by the store, not the locally built payload string.
                            TransactionVerifyRequest verifyRequest = new TransactionVerifyRequest();
                            verifyRequest.setSessionId(UserData.getSessionId());
                            verifyRequest.setToken(token);
                            verifyRequest.setPackageId(item.getPackageKey());
                            verifyRequest.setTransactionPayload(transactionPayload);
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.paymentDoVerifyTransaction(verifyRequest, new ICallbackService<Boolean>() {
                                @Override
                                public void successful(HttpStatus httpStatus, Boolean result) {
                                    // Step four: the package is consumed in the store only after
                                    // the server has accepted the transaction.
                                    StartGame.game.getPaymentService().consumePackage(token, transactionPayload, new ConsumePackageListener() {
                                        @Override
                                        public void onConsumeFinished() {
                                            // Step five: the server applies the package and
                                            // returns the amount of gold to credit.
                                            ApplyPackageRequest applyPackageRequest = new ApplyPackageRequest();
                                            applyPackageRequest.setSessionId(UserData.getSessionId());
                                            applyPackageRequest.setTransactionPayload(transactionPayload);
                                            applyPackageRequest.setToken(token);
                                            applyPackageRequest.setPackageId(item.getPackageKey());
                                            final WorldScreen currentScreen = WorldScreen.instance;
                                            GameService.paymentApplyPackage(applyPackageRequest, new ICallbackService<Integer>() {
                                                @Override
                                                public void successful(HttpStatus httpStatus, Integer applyGoldValue) {
                                                    if (currentScreen == WorldScreen.instance) {
                                                        doOkWorks(applyGoldValue);

                                                    }

                                                }

                                                // Posts to the render thread and re-checks the
                                                // screen there, because it can change between
                                                // posting and running. Then it closes the lock
                                                // screen and credits the gold.
                                                private void doOkWorks(final Integer applyGoldValue) {
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (currentScreen == WorldScreen.instance) {
                                                                modal.cancel();
                                                                applyGoldValue(applyGoldValue);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void failed(GeneralException exception, String place) {
                                                    if (currentScreen == WorldScreen.instance) {
                                                        HttpServiceQueue.getInstance().finishTask();
                                                        // Even though the apply step failed, gold is
                                                        // credited here only when the HTTP code is 500 and
                                                        // the message starts with
                                                        // "NO_DATA_FOUND_BUT_CONSUM-". Any other failure is
                                                        // reported to the server and shown as a server
                                                        // error.
                                                        if (exception.getHttpCode() == 500 &&
                                                                !exception.getMessage().startsWith(("DUPPLICATE_TICKET_AND_USED")) &&
                                                                !exception.getMessage().startsWith(("PURCHASE_IS_REFOUND_NOT_SYNC")) &&
                                                                !exception.getMessage().startsWith(("PURCHASE_NOT_CONSUM_INBAZAR")) &&
                                                                exception.getMessage().startsWith(("NO_DATA_FOUND_BUT_CONSUM-"))
                                                        ) {
                                                            // The gold amount is encoded in the message before " ::: "
                                                            String applyedGold = exception.getMessage().substring(0, exception.getMessage().indexOf(" ::: ")).split("-")[1];
                                                            // For example, "NO_DATA_FOUND_BUT_CONSUM-250 :::
                                                            // detail" is cut to "NO_DATA_FOUND_BUT_CONSUM-250".
                                                            // Splitting that on "-" gives "250" at index 1, so
                                                            // 250 gold is credited.
                                                            doOkWorks(Integer.parseInt(applyedGold));
                                                        } else {
                                                            CommonUtil.sendErrorToServer(exception, "paymentApplyPackage");
                                                            if (currentScreen == WorldScreen.instance) {
                                                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.serverError"));
                                                                modal.cancel();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String message) {
                                            // A consume error containing "(response: 6:Error)"
                                            // while the screen is unchanged shows the "no entry"
                                            // text and closes the lock. Any other consume error is
                                            // only logged under "consumePackage".
                                            if (message.contains("(response: 6:Error)") && currentScreen == WorldScreen.instance) {
                                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.NoEntryFound"));
                                                modal.cancel();
                                            } else {
                                                CommonUtil.doLog(new GeneralException(message), "consumePackage");
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    HttpServiceQueue.getInstance().finishTask();
                                    if (exception.getHttpCode() == 500 && !exception.getMessage().startsWith("PURCHASE_CONSUM_OKBUT_NOTSYNC")
                                            && !exception.getMessage().startsWith(("PURCHASE_IS_REFOUND_NOT_SYNC")) &&
                                            !exception.getMessage().startsWith(("DUPPLICATE_TICKET_AND_USED"))
                                            && exception.getMessage().startsWith(("NO_DATA_FOUND_BUT_CONSUM"))) {
                                    }
                                    // When the screen is unchanged, a failed verification is
                                    // reported to the server, shown as a server error, and the
                                    // lock screen is closed.
                                    if (currentScreen == WorldScreen.instance) {
                                        CommonUtil.sendErrorToServer(exception, "paymentDoVerifyTransaction");
                                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.serverError"));
                                        modal.cancel();
                                    }
                                }
                            });
                        }

                        // The store has a bought but unconsumed purchase of this package, so the
                        // flow resumes at verification with that purchase's token and payload
                        // instead of buying again.
                        @Override
                        public void userHasNotConsumedPackage(String packageKey, String token, String transactionPayload) {
                            onBuyFinished(token, transactionPayload);
                        }

                        @Override
                        public void onUserCanceled() {
                            // A canceled store dialog shows the "user canceled" text and closes
                            // the lock screen.
                            if (currentScreen == WorldScreen.instance) {
                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.userCanceled"));
                                modal.cancel();
                            }

                        }

                        @Override
                        public void onError(String message) {
                            // A store purchase error is only logged under "buyPackage", and only
                            // while the screen is unchanged.
                            if (currentScreen == WorldScreen.instance) {
                                CommonUtil.doLog(new GeneralException(message), "buyPackage");
                            }
                        }
                    });
                }

            }

            @Override
            public void failed(GeneralException exception, String place) {
                // Registration failed. The lock screen is closed and the error goes to the default
                // handler. Inside this anonymous class, getClass().getName() yields the anonymous
                // class's name, with " on paymentDoRegister" appended.
                if (currentScreen == WorldScreen.instance) {

                    modal.cancel();
                    DefaultICallbackService.getInstance().failed(exception, getClass().getName() + " on paymentDoRegister");
                }
            }
        });

    }

    /**
     * Keeps only the digit characters and parses them. For example, "12,000 T" becomes "12000",
     * which gives 12000. A price with no digits (parseInt of an empty string throws), a null
     * price, or digits beyond the int range all land in the catch and return 0.
     */
    private Integer getPrice(String price) {
        try {
            String onlyDigit = "";

            for (char c : price.toCharArray()) {
                if (Character.isDigit(c)) {
                    onlyDigit += c;
                }
            }

            return Integer.parseInt(onlyDigit);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Closes the panel first, which also re-enables the world screen's listeners. It then adds the
     * gold to the player's resources and shows a "+N" note; for example, 500 shows "+500".
     */
    private void applyGoldValue(int applyGoldValue) {
        onExitClicked();
        CatalogUtil.changeResource(ResourceType.gold, applyGoldValue);
        String note = "+" + applyGoldValue;
        MessageManager.getInstance().dispatchMessage(65, note);
    }

    /**
     * Builds one package card as a Stack whose layers each fill the card and are placed by
     * container alignment and padding. From back to front: a teal-tinted inner panel, the package
     * image 45 from the top, the name 15 from the top, an amount caption 200 from the bottom, the
     * price button 120 from the bottom, and the description 30 from the bottom.
     */
    private Actor makeItem(final PackageItem item) {

        NinePatchDrawable drawable = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel"));
        drawable = drawable.tint(Color.TEAL);
        Image image = new Image(drawable);
        Stack itemContainer = new Stack();

        itemContainer.add(image);
        // The image is looked up by package key; when that lookup returns null, the "exir" sprite
        // is used instead.
        Sprite sprite = UIAssetManager.getGameUI().createSprite(item.getPackageKey());
        if (sprite == null) {
            sprite = UIAssetManager.getGameUI().createSprite("exir");
        }

        itemContainer.add(new Container(new Image(new SpriteDrawable(sprite), Scaling.fit)).align(Align.top).fillX().pad(45, 20, 0, 20));
        itemContainer.add(new Container(new MyGameLabel(item.getName(), SkinStyle.DEFAULT)).align(Align.top).padTop(15));

        Table table = new Table().align(Align.bottom).padBottom(200);
        table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.amount") + ":", SkinStyle.NORMAL));
        table.row();

        itemContainer.add(table);

        MyGameTextButton button = new MyGameTextButton(item.getPrice(), SkinStyle.green);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The lock screen goes on UIStage.instance and is stored in modal before doPayCall
                // runs, because every purchase callback closes it through that field.
                modal = UiFactory.lockScreen(UIStage.instance);
                doPayCall(item);
            }
        });

        itemContainer.add(new Container(button).align(Align.bottom).padBottom(120));

        VerticalGroup descs = new VerticalGroup();

        // The description is wrapped into lines at most 160 wide in NORMALS style. The localized
        // "desc:" header is inserted at index 0, so it shows above the wrapped lines.
        List<String> strings = CommonUtil.splitTextByWidth(item.getDesc(), 160, SkinStyle.NORMALS);
        strings.add(0, UIAssetManager.resourceBundle.get("bundle.desc") + ":");
        for (String string : strings) {
            descs.addActor(new MyGameLabel(string, SkinStyle.NORMALS));
        }
        itemContainer.add(new Container(descs).align(Align.bottom).padBottom(30));
        return itemContainer;
    }

    /**
     * The close button and applyGoldValue both end here: the panel's own exit handling, then the
     * world screen's normal listeners are switched back on.
     */
    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();

    }

}
