/*
 * Holds at most one running interval: each call to interval first cancels the previous one, and
 * the first tick comes one full period after subscribing.
 */
package focus.lianpeng.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Ticks every period, timed off the main thread and delivered on it, until cancel().
 */
public class Ticker {
    private Disposable disposable;

    public void interval(long periodMs, Observer<Long> observer) {
        cancel();
        Observable.interval(periodMs, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> disposable = d)
                .subscribe(observer);
    }

    public void cancel() {
        if (disposable != null) {
            // Disposing an already disposed timer has no further effect.
            disposable.dispose();
        }
    }
}
