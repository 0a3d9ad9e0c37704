/*
 * Maps each supported app market to the intent action that binds its in-app billing service and to
 * its package namespace, and keeps the selected market in one static field shared by all callers.
 * getMarketAction and getMarketNamespace are plain switches over the Markets enum with no state.
 * getCurrentMarket returns null until setCurrentMarket has been called.
 */
package com.telvatro.tool.payment;

public class MarketUtil {
    static final String CANDO_NAMESPACE = "com.ada.market";
    public static final String BAZAAR_NAMESPACE = "com.farsitel.bazaar";
    public static final String IRAN_APPS = "ir.tgbs.android.iranapp";
    static final String PLAY_NAMESPACE = "com.android.vending";
    static final String PLAY_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String IRAN_APPS_ACTION = "ir.tgbs.iranapps.billing.InAppBillingService.BIND";
    static final String BAZAAR_SERVICE_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    static final String CANDO_SERVICE_ACTION = "com.ada.market.service.payment.BIND";

    /**
     * Process-wide selection, null until setCurrentMarket runs; it is never set inside this class.
     */
    private static Markets currentMarket;

    /**
     * Returns the billing bind action for the market; for example, Bazar yields
     * BAZAAR_SERVICE_ACTION. A null market throws NullPointerException from the enum switch.
     */
    public static String getMarketAction(Markets market) {
        // Every current Markets constant has a case, so this empty default comes back only for a
        // constant added later without one.
        String action = "";
        switch (market) {
            case Bazar:
                action = BAZAAR_SERVICE_ACTION;
                break;
            case Kandoo:
                action = CANDO_SERVICE_ACTION;
                break;
            case googlePlay:
                action = PLAY_SERVICE_ACTION;
                break;
            case iranApps:
                action = IRAN_APPS_ACTION;
                break;
        }
        return action;
    }

    /**
     * Same switch shape as getMarketAction, but it yields the market's package namespace; for
     * example, googlePlay yields PLAY_NAMESPACE.
     */
    public static String getMarketNamespace(Markets market) {
        String action = "";
        switch (market) {
            case Bazar:
                action = BAZAAR_NAMESPACE;
                break;
            case Kandoo:
                action = CANDO_NAMESPACE;
                break;
            case googlePlay:
                action = PLAY_NAMESPACE;
                break;
            case iranApps:
                action = IRAN_APPS;
                break;
        }
        return action;
    }

    public static void setCurrentMarket(Markets currentMarket) {
        MarketUtil.currentMarket = currentMarket;
    }

    public static Markets getCurrentMarket() {
        return currentMarket;
    }

    /**
     * Adding a constant here needs a matching case in both switches above, or its lookups return
     * an empty string.
     */
    public enum Markets {
        Kandoo, Bazar, iranApps, googlePlay
    }
}
