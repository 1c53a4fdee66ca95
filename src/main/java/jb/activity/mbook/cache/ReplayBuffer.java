package jb.activity.mbook.cache;

/**
 * Unbounded append-only list kept as a chain of arrays. Each array holds capacity values, and its
 * extra last slot points to the next array.
 */
class ReplayBuffer<T> {
    private final Object[] head;
    private final int capacity;
    private Object[] tail;
    private int index;

    ReplayBuffer(int capacity) {
        this.capacity = capacity;
        head = new Object[(capacity + 1)];
        tail = head;
    }

    /**
     * Appends a value; when the current array is full, a new array is linked through its last slot.
     *
     * @param n the value to append
     */
    @SuppressWarnings("unchecked")
    void add(T n) {
        int i = index;

        // With capacity 4, the fifth add allocates a second array and stores it in slot 4 of the
        // first.
        if (i == capacity) {
            Object[] next = new Object[capacity + 1];
            tail[capacity] = next;
            tail = next;
            i = 0;
        }
        tail[i] = n;
        index = i + 1;
    }

    @SuppressWarnings("unchecked")
    boolean replay(Subject<? super T> observer) {
        Object[] h = head;
        int cap = capacity;
        while (h != null) {
            for (int i = 0; i < cap; i++) {
                Object o = h[i];
                // Stored values must be non-null, because the first null slot ends the current
                // array.
                if (o == null) {
                    break;// start next array
                }
                observer.accept((T) o);
            }
            //noinspection unchecked
            h = (Object[]) h[capacity];
        }
        return false;
    }
}
