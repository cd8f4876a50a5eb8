package schedulers;

import ca.j_2;
import ca.k_2;

public final class SchedulerProvider {
    /**
     * Each scheduler is passed as a supplier to ea.a_2. A holder instance is created only when its
     * supplier's get() runs.
     */
    static final s9.e_2 single = ea.a_2.g(new SingleSupplier());
    static final s9.e_2 computation = ea.a_2.d(new ComputationSupplier());
    static final s9.e_2 io = ea.a_2.e(new IoSupplier());
    static final s9.e_2 trampoline = k_2.e();
    static final s9.e_2 newThread = ea.a_2.f(new NewThreadSupplier());

    public static s9.e_2 computation() {
        // Goes through ea.a_2.j on every call instead of returning the field directly.
        return ea.a_2.j(computation);
    }

    public static s9.e_2 io() {
        return ea.a_2.l(io);
    }

    static final class ComputationSupplier implements v9.g_2<s9.e_2> {
        public s9.e_2 get() {
            return SchedulerProvider.ComputationHolder.instance;
        }
    }

    /**
     * Class initialisation creates instance once, on first access, even when several threads call
     * at the same time.
     */
    static final class ComputationHolder {
        static final s9.e_2 instance = new ca.b_2();

        ComputationHolder() {
        }
    }

    static final class SingleSupplier implements v9.g_2<s9.e_2> {
        public s9.e_2 get() {
            return SchedulerProvider.SingleHolder.instance;
        }
    }

    static final class SingleHolder {
        static final s9.e_2 instance = new j_2();

        SingleHolder() {
        }
    }

    static final class IoSupplier implements v9.g_2<s9.e_2> {
        public s9.e_2 get() {
            return SchedulerProvider.IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final s9.e_2 instance = new ca.c_2();

        IoHolder() {
        }
    }

    static final class NewThreadSupplier implements v9.g_2<s9.e_2> {
        public s9.e_2 get() {
            return SchedulerProvider.NewThreadHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final s9.e_2 instance = new ca.d_2();

        NewThreadHolder() {
        }
    }
}
