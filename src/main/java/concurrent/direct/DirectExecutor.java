package concurrent.direct;

import java.util.concurrent.Executor;

// Runs each task directly on the calling thread
public final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute(Runnable runnable) {
        // There is no queue and no thread switch: the task completes, or throws to the caller,
        // before execute returns.
        runnable.run();
    }

}
