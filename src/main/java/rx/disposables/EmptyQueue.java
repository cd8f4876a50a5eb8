/*
 * A stateless, always-empty fused queue: poll gives null, isEmpty is true, offer throws, and
 * requestFusion keeps only the ASYNC bit of the mode asked for.
 */
package rx.disposables;

import io.reactivex.internal.fuseable.QueueDisposable;

public enum EmptyQueue implements QueueDisposable<Object> {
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

    public void dispose() {
    }

    public int requestFusion(int requestedFusionMode) {
        return requestedFusionMode & ASYNC;
    }
}
