// Stand-in for the host debugger's Promise: a result that arrives later, with callbacks and chaining.
package org.jetbrains.concurrency;

import com.intellij.util.Consumer;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

public abstract class Promise<T> {
  public static final Promise DONE = resolve(null);
  public static final Promise REJECTED = reject("rejected");

  @NotNull
  public static <T> Promise<T> resolve(T result) {
    AsyncPromise<T> promise = new AsyncPromise<T>();
    promise.setResult(result);
    return promise;
  }

  @NotNull
  public static <T> Promise<T> reject(@NotNull String error) {
    return reject(AsyncPromise.createError(error));
  }

  @NotNull
  public static <T> Promise<T> reject(@NotNull Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<T>();
    promise.setError(error);
    return promise;
  }

  @NotNull
  public abstract Promise<T> done(@NotNull Consumer<T> done);

  @NotNull
  public abstract Promise<T> rejected(@NotNull Consumer<Throwable> rejected);

  /**
   * The result settles with the function's value; an {@link ObsolescentFunction} that is obsolete rejects it instead.
   */
  @NotNull
  public abstract <SUB_RESULT> Promise<SUB_RESULT> then(@NotNull Function<T, SUB_RESULT> done);

  @NotNull
  public abstract <SUB_RESULT> Promise<SUB_RESULT> then(@NotNull AsyncFunction<T, SUB_RESULT> done);
}
