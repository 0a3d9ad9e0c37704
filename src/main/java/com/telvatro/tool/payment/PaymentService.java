/*
 * Contract for a market payment backend: initialise it, query package and payment status, buy a
 * package, and consume purchases singly or by token list. Each operation reports its outcome
 * through the matching listener type. Two boolean queries expose whether the service is active and
 * whether init is required.
 */
package com.telvatro.tool.payment;

import com.telvatro.tool.payment.models.PackageRequest;

import java.util.List;

public interface PaymentService {

    void init(InitFinishedListener marketInitListener);

    void fetchPackagesStatus(PackageStatusFinishListener packageStatusListener);

    void fetchPaymentsStatus(PackageStatusFinishListener packageStatusListener);

    void buyPackage(PackageRequest packageRequest, String authCode, BuyFinishListener listener);

    void consumePackage(String packageKey, String orderId, ConsumePackageListener listener);

    void consumeInitialPackage(String packageKey, String purchaseState, String token, ConsumePackageListener listener);

    void consumeInitialPackages(List<String> tokens, PayAppliedListener listener);

    boolean isActive();

    boolean isInitRequired();
}
