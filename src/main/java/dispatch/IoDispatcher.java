/*
 * Singleton I/O dispatcher that is also an Executor. Both execute and dispatch forward to one
 * parallelism-limited view of DefaultDispatcher, built once in the static initializer. close
 * always throws.
 */
package dispatch;

import job.Dispatcher;
import job.ExecutorDispatcher;

import common.SystemProperties;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

import ranges.RangeUtils;

public final class IoDispatcher extends ExecutorDispatcher implements Executor {
   @NotNull
   public static final IoDispatcher INSTANCE = new IoDispatcher();
   @NotNull
   private static final Dispatcher dispatcher;

   private IoDispatcher() {
   }

   @Override
   public void close() {
      throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
   }

   @Override
   public void execute(@NotNull Runnable runnable) {
      // Plain executor submissions carry no coroutine context.
      this.dispatch(EmptyCoroutineContext.INSTANCE, runnable);
   }

   @Override
   public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable runnable) {
      dispatcher.dispatch(context, runnable);
   }

   @Override
   public @NotNull String toString() {
      return "Dispatchers.IO";
   }

   static {
      // The limit comes from the kotlinx.coroutines.io.parallelism property and defaults to the
      // larger of 64 and the processor count, so 8 cores give 64.
      dispatcher = DefaultDispatcher.INSTANCE.limitParallelism(SystemProperties.getInt("kotlinx.coroutines.io.parallelism", RangeUtils.maxInt(64, SystemProperties.availableProcessors()), 0, 0, 12, (Object)null));
   }
}
