/*
 * A Single that, on each subscription, first calls prepare with the observer and then emits
 * createValue's result as its success value.
 */
package app.datepicker.source;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public abstract class ValueSource<T> extends Single<T> {

    @Override
    protected final void subscribeActual(SingleObserver<? super T> downstream) {
        prepare(downstream);
        downstream.onSuccess(createValue());
    }

    protected abstract void prepare(SingleObserver<? super T> downstream);

    protected abstract T createValue();
}
