package rx.disposables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableList implements c9.b_2, f9.a_2 {
    List<c9.b_2> resources;
    /**
     * Volatile so the unlocked fast-path checks see a disposal made under the lock.
     */
    volatile boolean disposed;

    /**
     * Disposes d only if it was removed from this list.
     */
    public boolean a(c9.b_2 d) {
        if (c(d)) {
            d.g();
            return true;
        } else {
            return false;
        }
    }

    public boolean b(c9.b_2 d) {
        g9.b_2.d(d, "d is null");
        if (!disposed) {
            synchronized(this) {
                // Checks again under the lock, because another thread may have disposed between
                // the first check and the lock.
                if (!disposed) {
                    List<c9.b_2> set = this.resources;
                    if (set == null) {
                        set = new LinkedList<>();
                        this.resources = set;
                    }

                    set.add(d);
                    return true;
                }
            }
        }

        // Once disposed, an added item is disposed at once and false is returned, so it is not
        // held.
        d.g();
        return false;
    }

    public boolean c(c9.b_2 d) {
        g9.b_2.d(d, "Disposable item is null");
        if (this.disposed) {
            return false;
        } else {
            synchronized(this) {
                if (this.disposed) {
                    return false;
                }

                List<c9.b_2> set = this.resources;
                if (set != null && set.remove(d)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Disposes every item even if some throw. One error is rethrown through n9.b_2.a, and several
     * are thrown together in a d9.a_2.
     */
    void d(List<c9.b_2> disposables) {
        if (disposables == null) {
            return;
        }

        List<Throwable> errors = null;

        for (c9.b_2 d : disposables) {
            try {
                d.g();
            } catch (Throwable ex) {
                d9.b_2.b(ex);
                if (errors == null) {
                    errors = new ArrayList<>();
                }

                errors.add(ex);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw n9.b_2.a(errors.get(0));
            } else {
                throw new d9.a_2(errors);
            }
        }
    }

    public void g() {
        if (!this.disposed) {
            List<c9.b_2> set;
            synchronized (this) {
                if (this.disposed) {
                    return;
                }

                this.disposed = true;
                set = this.resources;
                // Detaching the list under the lock and disposing it outside the lock means
                // children run g() without holding this monitor.
                this.resources = null;
            }

            this.d(set);
        }
    }
}
