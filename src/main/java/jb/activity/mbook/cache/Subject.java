package jb.activity.mbook.cache;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Base type for the subjects in this package. toSerialized wraps a subject once; calling it on an
 * already serialized subject returns that same object.
 */
public abstract class Subject<T> extends Observable<T> implements Consumer<T> {

    public final Subject<T> toSerialized() {
        if (this instanceof SerializedSubject) {
            return this;
        }
        return new SerializedSubject<T>(this);
    }

    /**
     * Passes the value to the subject.
     *
     * @param value the value to pass to the subject, not {@code null}
     */
    @Override
    public abstract void accept(T value);

    /**
     * Returns true if this subject has observers subscribed.
     * <p>
     * The method is thread-safe but the observers list may change between calling this method
     * and passing a value to the subject.
     *
     * @return true if this subject has observers subscribed, false indicates it doesn't have.
     */
    public abstract boolean hasObservers();
}
