/*
 * Exposes shared computation and io schedulers through the RxJavaPlugins hooks. Each static field
 * is set once at class initialization from a supplier whose holder class builds the scheduler. The
 * trampoline scheduler is taken directly from TrampolineScheduler.
 */
package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class SchedulerProvider {
    /**
     * Each scheduler is passed as a supplier to RxJavaPlugins. A holder instance is created only when its
     * supplier's call() runs.
     */
    static final Scheduler single = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
    static final Scheduler computation = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    static final Scheduler io = RxJavaPlugins.initIoScheduler(new IoSupplier());
    /**
     * Not passed through RxJavaPlugins at initialization, unlike the other fields.
     */
    static final Scheduler trampoline = TrampolineScheduler.instance();
    static final Scheduler newThread = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    public static Scheduler computation() {
        // Goes through RxJavaPlugins.onComputationScheduler on every call instead of returning the field directly.
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    public static Scheduler io() {
        // Same hook pattern as computation(); a handler registered for the io hook can replace the
        // returned scheduler.
        return RxJavaPlugins.onIoScheduler(io);
    }

    /**
     * The supplier's call() reads the holder's field, which triggers that holder's class
     * initialization.
     */
    static final class ComputationSupplier implements Callable<Scheduler> {
        public Scheduler call() {
            return SchedulerProvider.ComputationHolder.instance;
        }
    }

    /**
     * The JVM initializes this class once, on first access, and makes that initialization
     * thread-safe, so the scheduler is built only once and only when needed.
     */
    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();

        ComputationHolder() {
        }
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        public Scheduler call() {
            return SchedulerProvider.SingleHolder.instance;
        }
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();

        SingleHolder() {
        }
    }

    static final class IoSupplier implements Callable<Scheduler> {
        public Scheduler call() {
            return SchedulerProvider.IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();

        IoHolder() {
        }
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        public Scheduler call() {
            return SchedulerProvider.NewThreadHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();

        NewThreadHolder() {
        }
    }
}
