package futures;

import android.annotation.SuppressLint;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("RestrictedApi")
public class DelayedFuture<V> extends AbstractFuture<V> implements ScheduledFuture<V> {

    public interface Launcher<T> {
        ScheduledFuture<?> start(Completer<T> completer);
    }

    public interface Completer<T> {
        void set(T value);
        void onFailure(Throwable t);
    }

    public final ScheduledFuture<?> scheduled;

    /**
     * The launcher starts the work and gets a completer that forwards a value or a failure to this
     * future. The handle it returns backs cancellation, the delay and the ordering.
     */
    public DelayedFuture(Launcher<V> launcher) {
        this.scheduled = launcher.start(new Completer<V>() {
            @Override
            public void set(V value) {
                DelayedFuture.this.set(value);
            }

            @Override
            public void onFailure(Throwable t) {
                DelayedFuture.this.setException(t);
            }
        });
    }

    @Override
    public void afterDone() {
        // Runs once this future completes by any path. It cancels the launched task, interrupting
        // it only when wasInterrupted() is true.
        // A launcher that completes it before start returns has left no task to cancel yet.
        if (scheduled != null) scheduled.cancel(wasInterrupted());
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // The delay and the ordering come from the launched task, not from this future.
        return scheduled.getDelay(unit);
    }

    @Override
    public int compareTo(Delayed other) {
        return scheduled.compareTo(other);
    }

}
