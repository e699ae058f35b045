package com.melleza.bpscatalog.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.StoreBilling;

/**
 * Buys products through the store's billing service.
 */
@Singleton
public class PurchasingService {

    /**
     * Called when a purchase has been paid.
     */
    public interface PurchaseResponse {
        void onPurchaseSuccess(String productId);
    }

    private final StoreBilling _storeBilling;

    @Inject
    public PurchasingService(StoreBilling storeBilling) {
        _storeBilling = storeBilling;
    }

    /**
     * @return true if the store answers that the product is paid
     */
    public boolean purchase(String productId) {
        return _storeBilling.purchase(productId);
    }
}
