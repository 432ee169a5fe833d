/*
 * Global, replaceable ExecutorFactory. Volatile lets other threads see a swapped factory.
 */
package app.ipc;

public abstract class ExecutorFactoryHolder {

    public static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();

    public static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    public static ExecutorFactory getFactory() {
        return factory;
    }

}
