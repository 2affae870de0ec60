// Stand-in for the host IDE's AsyncResult: an ActionCallback that carries a result value.
package com.intellij.openapi.util;

import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

public class AsyncResult<T> extends ActionCallback {
  private T myResult;

  public AsyncResult<T> doWhenDone(@NotNull Consumer<T> consumer) {
    doWhenDone(() -> consumer.consume(myResult));
    return this;
  }

  public AsyncResult<T> setDone(T result) {
    myResult = result;
    setDone();
    return this;
  }
}
