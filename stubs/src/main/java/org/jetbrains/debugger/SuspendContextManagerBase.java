// Stand-in for the host debugger's SuspendContextManagerBase: holds the current suspend context, suspends the VM and
// drops the context when it resumes.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SuspendContextManagerBase<C extends SuspendContext, F extends CallFrame> {
  protected final AtomicReference<C> context = new AtomicReference<>();
  /**
   * The pending suspend request, if any.
   */
  protected final AtomicReference<AsyncPromise<Void>> suspendCallback = new AtomicReference<>();

  protected abstract DebugEventListener getDebugListener();

  @NotNull
  protected abstract Promise<Void> doSuspend();

  @NotNull
  protected abstract Promise<Boolean> restartFrame(@NotNull F callFrame, @NotNull C currentContext);

  @Nullable
  public C getContext() {
    return context.get();
  }

  @NotNull
  public C getContextOrFail() {
    C result = context.get();
    if (result == null) {
      throw new IllegalStateException("No current suspend context");
    }
    return result;
  }

  public void setContext(@NotNull C newContext) {
    context.set(newContext);
  }

  /**
   * Clears the given context if it is still the current one.
   */
  public void contextDismissed(@NotNull C oldContext) {
    context.compareAndSet(oldContext, null);
  }

  /**
   * Once the resume request is done, the current context is dropped and the listener told the VM runs.
   */
  @NotNull
  public Promise<Void> dismissContextOnDone(@NotNull Promise<Void> promise) {
    final C oldContext = getContextOrFail();
    return promise.done(aVoid -> {
      contextDismissed(oldContext);
      getDebugListener().resumed();
    });
  }

  /**
   * Resolves once the VM is suspended; a suspend already under way is shared.
   */
  @NotNull
  public Promise<Void> suspend() {
    final AsyncPromise<Void> callback = new AsyncPromise<>();
    if (!suspendCallback.compareAndSet(null, callback)) {
      AsyncPromise<Void> pending = suspendCallback.get();
      if (pending != null) {
        return pending;
      }
      suspendCallback.set(callback);
    }
    doSuspend()
      .done(aVoid -> {
        suspendCallback.compareAndSet(callback, null);
        callback.setResult(null);
      })
      .rejected(error -> {
        suspendCallback.compareAndSet(callback, null);
        callback.setError(error);
      });
    return callback;
  }

  @NotNull
  public Promise<Boolean> restartFrame(@NotNull F callFrame) {
    return restartFrame(callFrame, getContextOrFail());
  }

  public boolean canRestartFrame(@NotNull CallFrame callFrame) {
    return false;
  }
}
