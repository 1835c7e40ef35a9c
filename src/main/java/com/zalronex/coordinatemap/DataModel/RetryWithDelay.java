/*
 * Turns each upstream error into either a 1-second timer, which makes retryWhen resubscribe, or
 * the error itself once three retries are used up.
 */
package com.zalronex.coordinatemap.DataModel;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * For retryWhen: resubscribes up to 3 times, 1 s after each error, then passes the error on.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    private static final int MAX_RETRIES = 3;
    private static final long DELAY_MILLIS = 1000;
    /**
     * The count lives in the instance and is never reset, so each retryWhen chain needs its own
     * instance to get three retries.
     */
    private int retryCount;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            // The pre-increment lets errors 1 to 3 wait and retry, while the fourth is passed on.
            if (++retryCount <= MAX_RETRIES) {
                return Observable.timer(DELAY_MILLIS, TimeUnit.MILLISECONDS);
            }
            return Observable.error(error);
        });
    }
}
