/*
 * Supplies scheduled executors for the ipc package.
 */
package app.ipc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The default implementation of the {@link ExecutorFactory} interface.
 */
public final class DefaultExecutorFactory implements ExecutorFactory {

    @Override
    public final ScheduledExecutorService createScheduledExecutor(int minimum, int maximum) {
        // Only minimum sets the core size. The unconfigurable wrapper hides the pool's setters, so
        // callers cannot resize it.
        return Executors.unconfigurableScheduledExecutorService(
            Executors.newScheduledThreadPool(minimum));
    }

}
