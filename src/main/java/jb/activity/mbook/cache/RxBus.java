/*
 * Process-wide event bus: posted events pass through a serialized subject to current observers,
 * read as a Flowable that keeps only the latest value under backpressure.
 */
package jb.activity.mbook.cache;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RxBus {
    private static RxBus instance;
    private final Subject<Object> subject = ReplaySubject.create().toSerialized();

    public static RxBus getInstance() {
        // Locks on every call; the single instance is created on first use.
        synchronized (RxBus.class) {
            if (instance == null) {
                instance = new RxBus();
            }
        }
        return instance;
    }

    public void post(Object event) {
        subject.accept(event);
    }

    /*以LATEST背压策略转换成Flowable*/
    public Flowable<Object> observe() {
        return subject.toFlowable(BackpressureStrategy.LATEST);
    }

    public boolean hasSubscribers() {
        return subject.hasObservers();
    }
}
