/*
 * Delivers each accepted value synchronously to every observer whose subscription is in the
 * current subscriber array. No past values are kept, so an observer sees only values accepted
 * after its subscription was added. Subscribing creates a ReplaySubscription, hands it to the
 * observer's onSubscribe and then adds it; disposing it sets its flag and removes it. Arrays are
 * swapped by compare-and-set loops, so accept, add and remove take no lock.
 */
package jb.activity.mbook.cache;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ReplaySubject<T> extends Subject<T> {

    /**
     * Shared zero-length array; removeSubscription compares against it by identity to return
     * early, and removing the last subscriber resets the field to it.
     */
    @SuppressWarnings("rawtypes")
    private static final ReplaySubscription[] EMPTY = new ReplaySubscription[0];

    /**
     * Copy-on-write array replaced by compare-and-set. A published array is never modified, so
     * accept(T) iterates its snapshot without locking.
     */
    private final AtomicReference<ReplaySubscription<T>[]> subscribers = new AtomicReference<ReplaySubscription<T>[]>(EMPTY);

    public static <T> ReplaySubject<T> create() {
        return new ReplaySubject<>();
    }

    private ReplaySubject() {
    }

    @Override
    public void subscribeActual(Observer<? super T> child) {
        ReplaySubscription<T> subscription = new ReplaySubscription<T>(child, this);
        // onSubscribe runs before the subscription is added, so an observer that disposes inside
        // onSubscribe finds nothing to remove; the check after adding removes it then.
        child.onSubscribe(subscription);
        addSubscription(subscription);
        if (subscription.isDisposed()) {
            removeSubscription(subscription);
        }
    }

    private void addSubscription(ReplaySubscription<T> subscription) {
        // Retries when another thread swapped the array between get and compareAndSet; with two
        // subscribers, a three-slot copy is built with the new one last.
        for (; ; ) {
            ReplaySubscription<T>[] subscribers = this.subscribers.get();

            int len = subscribers.length;

            @SuppressWarnings("unchecked")
            ReplaySubscription<T>[] newSubscribers = new ReplaySubscription[len + 1];
            System.arraycopy(subscribers, 0, newSubscribers, 0, len);
            newSubscribers[len] = subscription;

            if (this.subscribers.compareAndSet(subscribers, newSubscribers)) {
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    void removeSubscription(ReplaySubscription<T> subscription) {
        for (; ; ) {
            ReplaySubscription<T>[] subscribers = this.subscribers.get();
            if (subscribers == EMPTY) {
                return;
            }

            int len = subscribers.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (subscribers[i] == subscription) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            ReplaySubscription<T>[] newSubscribers;
            if (len == 1) {
                newSubscribers = EMPTY;
            } else {
                // Copies around index j: with length 3 and j = 1, slot 0 is copied, then slot 2
                // moves into slot 1.
                newSubscribers = new ReplaySubscription[len - 1];
                System.arraycopy(subscribers, 0, newSubscribers, 0, j);
                System.arraycopy(subscribers, j + 1, newSubscribers, j, len - j - 1);
            }
            if (this.subscribers.compareAndSet(subscribers, newSubscribers)) {
                return;
            }
        }
    }

    @Override
    public void accept(T value) {
        if (value == null) {
            throw new NullPointerException("value == null");
        }

        // Iterates the array read once; a subscriber added during the loop misses this value, and
        // one disposed during it is skipped by emit.
        for (ReplaySubscription<T> subscription : subscribers.get()) {
            subscription.emit(value);
        }

    }

    @Override
    public boolean hasObservers() {
        return subscribers.get().length != 0;
    }

    /**
     * The inherited boolean is the disposed flag: false while active, true after dispose.
     */
    static final class ReplaySubscription<T> extends AtomicBoolean implements Disposable {

        final Observer<? super T> actual;
        final ReplaySubject<T> subject;

        ReplaySubscription(Observer<? super T> actual, ReplaySubject<T> subject) {
            this.actual = actual;
            this.subject = subject;
        }

        void emit(T value) {
            // A subscription disposed while still in a snapshot gets no further values.
            if (get()) {
                return;
            }
            actual.onNext(value);
        }

        @Override
        public void dispose() {
            // Only the first dispose call wins the flag, so removal runs at most once.
            if (compareAndSet(false, true)) {
                subject.removeSubscription(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
