/*
 * Runs a DelayedFuture whose launcher calls completer.set("done") before it schedules and returns
 * a no-op task on a single-thread executor.
 */
package futures;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A future whose launcher completes it at once, before handing back its scheduled task.
 */
public class DelayedFutureTest {

    @Test
    public void launcherThatCompletesAtOnceGivesItsValue() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            DelayedFuture<String> future = new DelayedFuture<>(completer -> {
                completer.set("done");
                return executor.schedule(() -> { }, 0, TimeUnit.MILLISECONDS);
            });
            // get returns the value set inside the launcher, though it was set before the future
            // had its scheduled task.
            assertEquals("done", future.get());
        } finally {
            // Shutting the executor down lets its thread end after the test.
            executor.shutdown();
        }
    }
}
