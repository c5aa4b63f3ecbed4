/*
 * Executor that posts each runnable to a Handler, with the mode setting how strict it is. Modes 0
 * and 1 reject a null runnable with NullPointerException and turn a refused post into a
 * RejectedExecutionException that names the handler. Any other mode posts without checking the
 * result.
 */
package app.compat.back;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final Handler handler;
    public final int mode;

    public HandlerExecutor(Handler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                if (runnable == null) {
                    throw new NullPointerException();
                }
                // Handler.post returns false when its looper is quitting, which is the case
                // reported here.
                if (!this.handler.post(runnable)) {
                    throw new RejectedExecutionException(this.handler + " is shutting down");
                }
                return;
            case 1:
                if (runnable == null) {
                    throw new NullPointerException();
                }
                if (!this.handler.post(runnable)) {
                    throw new RejectedExecutionException(this.handler + " is shutting down");
                }
                return;
            default:
                // this mode ignores a rejected post
                this.handler.post(runnable);
                return;
        }
    }
}
