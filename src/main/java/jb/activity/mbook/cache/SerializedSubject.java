/*
 * Keeps calls into the wrapped subject from overlapping: the first caller emits directly,
 * concurrent callers queue into a ReplayBuffer, and the emitting thread drains that queue before
 * clearing the flag.
 */
package jb.activity.mbook.cache;

import io.reactivex.Observer;

final class SerializedSubject<T> extends Subject<T> {
    private final Subject<T> actual;

    private boolean emitting;
    private ReplayBuffer<T> queue;

    SerializedSubject(Subject<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        actual.subscribe(observer);
    }

    @Override
    public void accept(T value) {
        synchronized (this) {
            if (emitting) {
                ReplayBuffer<T> q = queue;
                if (q == null) {
                    // Buffer arrays hold four values each, with more linked on as needed.
                    q = new ReplayBuffer<T>(4);
                    queue = q;
                }
                q.add(value);
                return;
            }
            emitting = true;
        }

        actual.accept(value);
        drainQueue();
    }

    private void drainQueue() {
        // Values can be queued while a batch replays, so this loops; emitting is cleared under the
        // same lock that sees an empty queue, so no value is left behind.
        for (; ; ) {
            ReplayBuffer<T> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            q.replay(actual);
        }
    }

    @Override
    public boolean hasObservers() {
        return actual.hasObservers();
    }
}
