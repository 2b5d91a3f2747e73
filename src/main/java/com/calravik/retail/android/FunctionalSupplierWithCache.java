/*
 * Returns the first non-null result for every later get and still fires the pending callbacks.
 */
package com.calravik.retail.android;

import java.util.function.Supplier;

public class FunctionalSupplierWithCache<EN> extends FunctionalSupplier <EN> {
    public EN cache;
    public FunctionalSupplierWithCache(Supplier<EN> supplier) {
        super(supplier);

    }
    @Override
    public EN get() {
        // A null result is not cached, so the supplier is called again next time.
        if(cache == null) {
            cache=super.get();
        } else {
            executeCallbacks(cache);
        }
        return cache;
    }

}
