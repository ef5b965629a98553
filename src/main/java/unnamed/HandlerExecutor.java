/*
 * Runs commands by posting them to a Handler. The mode, set at construction, decides how a failed
 * post is treated.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executor that posts commands to a {@link Handler}; mode 2 posts to a handler on the main
 * looper.
 */
public final class HandlerExecutor implements Executor {
  public final int mode;
  public final Handler handler;

  public HandlerExecutor(Handler handler, int mode) {
    this.mode = mode;
    this.handler = handler;
  }

  /**
   * The no-argument form always uses mode 2 with a MainThreadHandler on the main looper.
   */
  public HandlerExecutor() {
    this.mode = 2;
    this.handler = new MainThreadHandler(Looper.getMainLooper(), 2, false);
  }

  @Override
  public void execute(Runnable command) {
    switch (mode)
    {
      // Modes 0 and 1 behave identically. getClass() makes a null command throw
      // NullPointerException before posting, and a refused post becomes
      // RejectedExecutionException.
      case 0:
        command.getClass();
        if (!handler.post(command)) {
          throw new RejectedExecutionException(handler + " is shutting down");
        }
        return;
      case 1:
        command.getClass();
        if (!handler.post(command)) {
          throw new RejectedExecutionException(handler + " is shutting down");
        }
        return;
      // Any mode other than 0 or 1 needs the handler to be a MainThreadHandler, or the cast fails.
      // The result of post is ignored here.
      default:
        ((MainThreadHandler) handler).post(command);
    }
  }
}
