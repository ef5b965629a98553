package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/** Owns a background [HandlerThread] and a [Handler] bound to its looper. */
public final class BackgroundWorker {
   public HandlerThread thread;
   public Handler handler;
   public final String name;
   public ResultRunnable listener;
   public CompletionHolder errorListener;
   public final int priority;

   public BackgroundWorker(String name, int priority) {
      this.name = name;
      this.priority = priority;
   }

   /** Starts the background thread, creates its handler and stores the listener. */
   public synchronized void start(ResultRunnable listener) {
      // Each call creates a new thread and replaces the stored thread, handler and listener.
      var thread_ = new HandlerThread(name, priority);
      this.thread = thread_;
      thread_.start();
      // getLooper waits for the started thread to prepare its looper, so the thread must be
      // started first.
      this.handler = new Handler(thread_.getLooper());
      this.listener = listener;
   }
}
