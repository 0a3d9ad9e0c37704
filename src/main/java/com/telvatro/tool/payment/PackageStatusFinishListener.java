/*
 * Callback for a package status fetch: it delivers package items in a string-keyed map together
 * with the list of transactions, or reports an invalid state or another runtime error.
 */
package com.telvatro.tool.payment;

import com.telvatro.tool.payment.models.PackageItem;
import com.telvatro.tool.payment.models.PackageTransaction;

import java.util.List;
import java.util.Map;

public abstract class PackageStatusFinishListener {
    public abstract void onPackageFetchFinished(Map<String, PackageItem> datas, List<PackageTransaction> transactions);

    public abstract void onInvalidState(IllegalStateException e);

    public abstract void onError(RuntimeException e);
}
