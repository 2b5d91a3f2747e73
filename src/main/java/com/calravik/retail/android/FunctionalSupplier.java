/*
 * Wraps a Supplier so that each get calls the wrapped supplier, then runs and clears the callbacks
 * queued by onGet. map and flatMap build new suppliers that call this get lazily, each time they
 * are read. flatMapSupplier calls get at once and returns the mapper's result.
 */
package com.calravik.retail.android;

import java.util.LinkedList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class FunctionalSupplier<EN> implements Supplier<EN> {

    public final Supplier<? extends EN> supplier;
    /**
     * Stays null until the first onGet call creates the list.
     */
    public LinkedList<Consumer<EN>> callbacks;

    public FunctionalSupplier(Supplier<? extends EN> supplier) {

        this.supplier = supplier;
    }

    public synchronized void executeCallbacks(EN inner) {
       if(callbacks!=null) {
           callbacks.forEach(c -> c.accept(inner));
           // Clearing the list after running means each consumer fires on only one get.
           callbacks.clear();
       }
    }


    public <NB> FunctionalSupplier<NB> flatMap(Function<? super EN, ? extends FunctionalSupplier<? extends NB>> mapper) {
        return map(x-> mapper.apply(x).get());
    }

    public <NB> Supplier<NB> flatMapSupplier(Function<? super EN, ? extends FunctionalSupplier<NB>> mapper) {
        return  mapper.apply(get());
    }

    @Override
    public synchronized EN get() {

        EN val = supplier.get();
        executeCallbacks(val);
        return val;
    }

    public <NB> FunctionalSupplier<NB> map(Function<? super EN, ? extends NB> mapper) {
        return new FunctionalSupplier<>(() -> mapper.apply(this.get()));
    }

    public synchronized FunctionalSupplier<EN> onGet(Consumer<EN> consumer) {
        if(callbacks==null)callbacks=new LinkedList<>();
        callbacks.add(consumer);

        return this;
    }

}
