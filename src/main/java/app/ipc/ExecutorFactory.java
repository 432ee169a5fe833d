package app.ipc;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Creates the scheduled executors; {@link ExecutorFactoryHolder} holds the one in use.
 */
public interface ExecutorFactory {

    ScheduledExecutorService createScheduledExecutor(int minimum, int maximum);

}
