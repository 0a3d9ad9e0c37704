// Stand-in for Crashlytics Answers (Fabric, which can't be fetched here): keeps the events it is given instead of sending them.
package com.crashlytics.android.answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Answers {
    private static final Answers instance = new Answers();

    private final List<PurchaseEvent> purchases = new CopyOnWriteArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        purchases.add(event);
    }

    public List<PurchaseEvent> getPurchases() {
        return purchases;
    }
}
