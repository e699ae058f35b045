/*
 * Chooses the purchasing service by the Marketplace setting, which is read again on each call, so
 * a changed setting applies from the next request; Subscribe treats the null result as an unpaid
 * purchase.
 */
package com.melleza.bpscatalog.purchasing;

import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.library.model.Marketplace;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory {
    @Inject SettingsService _settingsService;
    @Inject PurchasingService _purchasingService;

    @Inject
    public PurchasingServiceFactory() {}

    /**
     * @return the service for the settings' Marketplace, null for NONE
     */
    public PurchasingService getPurchasingService() {
        return _settingsService.getMarketplace() == Marketplace.NONE ? null : _purchasingService;
    }
}
