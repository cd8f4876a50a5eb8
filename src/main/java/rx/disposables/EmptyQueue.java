package rx.disposables;

public enum EmptyQueue implements h9.a_2<Object> {
    INSTANCE,
    NEVER;

    EmptyQueue() {
    }

    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    public Object poll() throws Exception {
        return null;
    }

    public boolean isEmpty() {
        return true;
    }

    public void clear() {
    }

    public void g() {
    }

    /**
     * Keeps only bit 2 of the requested mode: 3 gives 2, 1 gives 0.
     */
    public int j(int requestedFusionMode) {
        return requestedFusionMode & 2;
    }
}
