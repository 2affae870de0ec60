// Stand-in for the host debugger's AsyncPromise: a promise settled once by setResult or setError; callbacks run
// on the settling thread, or at once when added after settling.
package org.jetbrains.concurrency;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AsyncPromise<T> extends Promise<T> {
  private static final Logger LOG = Logger.getInstance(AsyncPromise.class);

  private final List<Consumer<T>> myDone = new ArrayList<>();
  private final List<Consumer<Throwable>> myRejected = new ArrayList<>();
  private boolean mySettled;
  private T myResult;
  private Throwable myError;

  @NotNull
  static Throwable createError(@NotNull String error) {
    // An error made from a message is a plain RuntimeException here, while the library uses its
    // own message error type for this.
    return new RuntimeException(error);
  }

  @NotNull
  @Override
  public Promise<T> done(@NotNull Consumer<T> done) {
    synchronized (this) {
      if (!mySettled) {
        myDone.add(done);
        return this;
      }
    }
    if (myError == null) {
      done.consume(myResult);
    }
    return this;
  }

  @NotNull
  @Override
  public Promise<T> rejected(@NotNull Consumer<Throwable> rejected) {
    synchronized (this) {
      if (!mySettled) {
        myRejected.add(rejected);
        return this;
      }
    }
    if (myError != null) {
      rejected.consume(myError);
    }
    return this;
  }

  @NotNull
  @Override
  public <SUB_RESULT> Promise<SUB_RESULT> then(@NotNull final Function<T, SUB_RESULT> done) {
    final AsyncPromise<SUB_RESULT> promise = new AsyncPromise<>();
    done(result -> {
      if (done instanceof ObsolescentFunction && ((ObsolescentFunction<T, SUB_RESULT>)done).isObsolete()) {
        promise.setError("Obsolete");
        return;
      }
      SUB_RESULT subResult;
      try {
        subResult = done.fun(result);
      }
      catch (Throwable e) {
        promise.setError(e);
        return;
      }
      promise.setResult(subResult);
    });
    rejected(promise::setError);
    return promise;
  }

  @NotNull
  @Override
  public <SUB_RESULT> Promise<SUB_RESULT> then(@NotNull final AsyncFunction<T, SUB_RESULT> done) {
    final AsyncPromise<SUB_RESULT> promise = new AsyncPromise<>();
    done(result -> {
      Promise<SUB_RESULT> subPromise;
      try {
        subPromise = done.fun(result);
      }
      catch (Throwable e) {
        promise.setError(e);
        return;
      }
      subPromise.done(promise::setResult).rejected(promise::setError);
    });
    rejected(promise::setError);
    return promise;
  }

  public void setResult(@Nullable T result) {
    settle(result, null);
  }

  public void setError(@NotNull Throwable error) {
    settle(null, error);
  }

  public void setError(@NotNull String error) {
    setError(createError(error));
  }

  private void settle(T result, Throwable error) {
    List<Consumer<T>> done;
    List<Consumer<Throwable>> rejected;
    synchronized (this) {
      if (mySettled) {
        return;
      }
      mySettled = true;
      myResult = result;
      myError = error;
      done = new ArrayList<>(myDone);
      rejected = new ArrayList<>(myRejected);
      myDone.clear();
      myRejected.clear();
    }
    if (error == null) {
      for (Consumer<T> consumer : done) {
        run(consumer, result);
      }
    }
    else {
      for (Consumer<Throwable> consumer : rejected) {
        run(consumer, error);
      }
    }
  }

  // one failing callback must not keep the others (or the settling thread) from running
  private static <V> void run(@NotNull Consumer<V> consumer, V value) {
    try {
      consumer.consume(value);
    }
    catch (Throwable e) {
      LOG.error("Promise callback failed", e);
    }
  }
}
