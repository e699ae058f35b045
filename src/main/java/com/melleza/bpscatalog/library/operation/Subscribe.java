/*
 * Buys a product through the marketplace's purchasing service and records the result. doWork first
 * checks that a service exists and that the purchase is paid, then adds the subscription to the
 * library model, then calls the optional callback. The owner is the same library model that
 * receives the subscription.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.model.Subscription;
import com.melleza.bpscatalog.purchasing.PurchasingService;
import com.melleza.bpscatalog.purchasing.PurchasingServiceFactory;

import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

/**
 * Buys a subscription. When it is paid, an open subscription is added to the model and the
 * callback runs; an unpaid purchase ends as this operation's throwable.
 */
public class Subscribe extends Operation<Void> {
    @Inject PurchasingServiceFactory _purchasingServiceFactory;

    private final LibraryModel _libraryModel;
    private final String _productId;
    private final PurchasingService.PurchaseResponse _successCallback;

    public Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse successCallback) {
        super(true);
        _libraryModel = libraryModel;
        _productId = productId;
        _successCallback = successCallback;
        setOwner(libraryModel);
    }

    @Override
    public void doWork() {
        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        // A null service means the Marketplace setting is NONE; that case and an unpaid purchase
        // both stop here, before the model is touched.
        if (purchasingService == null || !purchasingService.purchase(_productId))
            throw new IllegalStateException("The purchase of " + _productId + " was not paid");

        // The model receives the operation's _key with a one-element list; the callback below runs
        // only after this add returns.
        _libraryModel.addSubscriptions(_key, Collections.singletonList(new Subscription(_productId, new Date(), null)));
        if (_successCallback != null)
            _successCallback.onPurchaseSuccess(_productId);
    }
}
