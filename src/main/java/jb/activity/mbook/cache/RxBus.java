package jb.activity.mbook.cache;

import b.a.c_2;

public class RxBus {
    private static RxBus instance;
    /**
     * One shared subject. Posts from concurrent threads are serialized before they reach
     * subscribers.
     */
    private final Subject<Object> subject = ReplaySubject.create().toSerialized();

    /**
     * Creates the shared instance lazily, under the class lock.
     */
    public static RxBus getInstance() {
        synchronized (RxBus.class) {
            if (instance == null) {
                instance = new RxBus();
            }
        }
        return instance;
    }

    public void post(Object event) {
        subject.a(event);
    }

    /*以LATEST背压策略转换成Flowable*/
    public c_2<Object> observe() {
        return subject.a(b.a.a_2.LATEST);
    }

    public boolean hasSubscribers() {
        return subject.hasObservers();
    }
}
