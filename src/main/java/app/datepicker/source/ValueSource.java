package app.datepicker.source;

import y8.f_2;
import y8.h_2;

public abstract class ValueSource<T> extends f_2<T> {

    @Override
    protected final void m(h_2<? super T> downstream) {
        prepare(downstream);
        downstream.c(createValue());
    }

    protected abstract void prepare(h_2<? super T> downstream);

    protected abstract T createValue();
}
