/*
 * Stand-in for the app store's billing service, which cannot be reached here. Every purchase is
 * answered unpaid; only a test's own call to markPaid makes a product paid.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StoreBilling {
    private final Set<String> _paidProducts = new HashSet<String>();

    @Inject
    public StoreBilling() {}

    /**
     * @return true only if the product was marked paid
     */
    public synchronized boolean purchase(String productId) {
        return _paidProducts.contains(productId);
    }

    /**
     * For tests only.
     */
    public synchronized void markPaid(String productId) {
        _paidProducts.add(productId);
    }
}
