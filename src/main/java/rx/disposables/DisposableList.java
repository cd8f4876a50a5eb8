/*
 * Holds Disposables in a lazily created list guarded by this object's monitor. A volatile disposed
 * flag is read before locking and checked again inside the lock. After disposal, add disposes the
 * incoming item at once and returns false, while remove and delete return false. remove disposes
 * the item it detaches; delete only detaches it.
 */
package rx.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableList implements Disposable, DisposableContainer {
    /**
     * Null until the first add, and set back to null on disposal.
     */
    List<Disposable> resources;
    /**
     * Volatile so that the check before locking sees a disposal made on another thread.
     */
    volatile boolean disposed;

    public boolean remove(Disposable d) {
        if (delete(d)) {
            // Called after delete has released the lock, so the item's dispose runs without this
            // monitor held.
            d.dispose();
            return true;
        } else {
            return false;
        }
    }

    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized(this) {
                // A second check is needed because dispose() may have run between the first check
                // and taking the lock.
                if (!disposed) {
                    List<Disposable> set = this.resources;
                    if (set == null) {
                        set = new LinkedList<>();
                        this.resources = set;
                    }

                    set.add(d);
                    return true;
                }
            }
        }

        // Reached only when already disposed, so the item is disposed rather than kept.
        d.dispose();
        return false;
    }

    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (this.disposed) {
            return false;
        } else {
            synchronized(this) {
                if (this.disposed) {
                    return false;
                }

                List<Disposable> set = this.resources;
                // Removes only the first equal entry, and returns false when the list was never
                // created.
                if (set != null && set.remove(d)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Disposes every item even if some throw. One error is rethrown through ExceptionHelper.wrapOrThrow, and
     * several are thrown together in a CompositeException.
     */
    void dispose(List<Disposable> disposables) {
        if (disposables == null) {
            return;
        }

        List<Throwable> errors = null;

        for (Disposable d : disposables) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<>();
                }

                errors.add(ex);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            } else {
                throw new CompositeException(errors);
            }
        }
    }

    public void dispose() {
        if (!this.disposed) {
            List<Disposable> set;
            synchronized (this) {
                if (this.disposed) {
                    return;
                }

                this.disposed = true;
                set = this.resources;
                // Detaching the list under the lock and disposing it outside the lock means
                // children run dispose() without holding this monitor.
                this.resources = null;
            }

            this.dispose(set);
        }
    }
}
