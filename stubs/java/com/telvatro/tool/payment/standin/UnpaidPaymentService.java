// Stand-in for the markets' in-app billing (Bazaar, IranApps, ...), which can't be had here: nothing is ever paid,
// a purchase ends as cancelled by the user, unless a test calls pay(token) before buying.
package com.telvatro.tool.payment.standin;

import com.telvatro.tool.payment.BuyFinishListener;
import com.telvatro.tool.payment.ConsumePackageListener;
import com.telvatro.tool.payment.InitFinishedListener;
import com.telvatro.tool.payment.PackageStatusFinishListener;
import com.telvatro.tool.payment.PayAppliedListener;
import com.telvatro.tool.payment.PaymentService;
import com.telvatro.tool.payment.models.PackageItem;
import com.telvatro.tool.payment.models.PackageRequest;
import com.telvatro.tool.payment.models.PackageTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UnpaidPaymentService implements PaymentService {
    private volatile String paidToken;

    // the next purchase is paid, with this market token
    public void pay(String token) {
        paidToken = token;
    }

    @Override
    public void init(InitFinishedListener marketInitListener) {
        marketInitListener.onInitFinished();
    }

    @Override
    public void fetchPackagesStatus(PackageStatusFinishListener packageStatusListener) {
        packageStatusListener.onPackageFetchFinished(new LinkedHashMap<String, PackageItem>(), new ArrayList<PackageTransaction>());
    }

    @Override
    public void fetchPaymentsStatus(PackageStatusFinishListener packageStatusListener) {
        packageStatusListener.onPackageFetchFinished(new LinkedHashMap<String, PackageItem>(), new ArrayList<PackageTransaction>());
    }

    @Override
    public void buyPackage(PackageRequest packageRequest, String authCode, BuyFinishListener listener) {
        String token = paidToken;
        paidToken = null;
        if (token == null) {
            listener.onUserCanceled();
            return;
        }
        // the market hands the developer payload (authCode) back with the purchase
        listener.onBuyFinished(token, authCode);
    }

    /**
     * This stub reports the consume as finished at once and ignores the key and order id, while a
     * market consume first asks the market to consume that purchase.
     */
    @Override
    public void consumePackage(String packageKey, String orderId, ConsumePackageListener listener) {
        listener.onConsumeFinished();
    }

    @Override
    public void consumeInitialPackage(String packageKey, String purchaseState, String token, ConsumePackageListener listener) {
        listener.onConsumeFinished();
    }

    @Override
    public void consumeInitialPackages(List<String> tokens, PayAppliedListener listener) {
        listener.onPackageApplyFinished();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isInitRequired() {
        return false;
    }
}
