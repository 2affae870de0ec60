/*
 * Tracks the V8 debugger's current suspend context: it asks the VM to pause, builds a context from
 * the top frame the VM reports, installs it and tells the debug listener, and resumes or restarts
 * frames through protocol commands. Each path that creates a context waits on one or more
 * asynchronous replies and checks getContext() again before setting one, so an explicit suspend
 * and the startup pause detection in V8Vm do not overwrite a context that already exists.
 * setContextAndNotify is the shared end point: it installs the context, attaches a top frame or an
 * empty frame list, then fires suspended. Resuming marks the context's values obsolete before the
 * continue command is sent.
 */
package org.jetbrains.v8;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.Consumer;
import com.intellij.util.Function;

import java.util.Collections;

import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.chromium.sdk.internal.v8native.protocol.input.RestartFrameBody;
import org.chromium.sdk.internal.v8native.protocol.output.FrameMessage;
import org.chromium.sdk.internal.v8native.protocol.output.RestartFrameMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.PromiseManager;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.SuspendContextManagerBase;
import org.jetbrains.rpc.CommandProcessor;
import org.jetbrains.v8.protocol.ContinueMessage;
import org.jetbrains.v8.protocol.FrameDescriptor;
import org.jetbrains.v8.protocol.GetFramesResult;
import org.jetbrains.v8.protocol.Requests;
import org.jetbrains.v8.value.V8ValueManager;

public final class V8SuspendContextManager extends SuspendContextManagerBase<V8SuspendContext, V8CallFrame> {
  /**
   * Shared per-context loader of the full call frame array; restartFrame resets a context's entry
   * so its frames are fetched again.
   */
  static final PromiseManager<V8SuspendContext, CallFrame[]> CALL_FRAMES_LOADER = new V8SuspendContextCallFramePromiseManager();

  private final V8Vm vm;

  public V8SuspendContextManager(@NotNull V8Vm vm) {
    this.vm = vm;
  }

  @Override
  protected DebugEventListener getDebugListener() {
    return vm.getDebugListener();
  }

  static V8CallFrame createFrame(@NotNull FrameInfo frameObject, @NotNull V8SuspendContext context, @Nullable Script script) {
    return new V8CallFrame(frameObject, context, script, frameObject.line(), frameObject.column());
  }

  /**
   * Prefers the frame's own script id and falls back to the function's script id when the frame
   * has no script or reports -1; e.g. script id -1 with func script id 12 gives 12.
   */
  static int getScriptId(FrameInfo frameInfo) {
    return frameInfo.script() == null || frameInfo.script().scriptId() == -1 ?
      frameInfo.func().scriptId() : frameInfo.script().scriptId();
  }

  @NotNull
  @Override
  protected Promise<Void> doSuspend() {
      // Once the VM acknowledges the suspend, a context may already exist because a break event
      // arrived first; in that case only suspendCallback is cleared, otherwise the top frame is
      // requested to build a context.
      return vm.getCommandProcessor().send(Requests.suspend()).then(new AsyncFunction<Void, Void>() {
        @NotNull
        @Override
        public Promise<Void> fun(Void aVoid) {
          if (getContext() == null) {
            final AsyncPromise<Void> promise = new AsyncPromise<Void>();
            vm.getCommandProcessor().send(new FrameMessage())
              .done(new Consumer<FrameInfo>() {
                @Override
                public void consume(final FrameInfo frameInfo) {
                  try {
                    // Checked again because the frame reply is asynchronous and another path may
                    // have set a context in between.
                    if (getContext() == null) {
                      createAndSetContextIfNotExists(frameInfo, true);
                    }
                  }
                  finally {
                    // In a finally block so the callback is cleared and the returned promise
                    // resolves even if building the context throws.
                    suspendCallback.set(null);
                    promise.setResult(null);
                  }
                }
              })
              .rejected(new Consumer<Throwable>() {
                @Override
                public void consume(Throwable error) {
                  // suspended without a call stack: set a context with no frames
                  if ("No frames".equals(error.getMessage())) {
                    if (getContext() == null) {
                      setContextAndNotify(new V8SuspendContext(-1, vm), (FrameDescriptor)null);
                    }
                    promise.setResult(null);
                  }
                  else {
                    // Any error other than the empty stack case fails the suspend promise.
                    promise.setError(error);
                  }
                }
              });
            return promise;
          }
          else {
            suspendCallback.set(null);
            return Promise.DONE;
          }
        }
      });
  }

  /**
   * Replaces the current context with a new one built from it, installed only when the fresh top
   * frame arrives; does nothing when not suspended.
   */
  void startRebuildCurrentContext() {
    final V8SuspendContext oldContext = context.get();
    if (oldContext == null) {
      return;
    }

    contextDismissed(oldContext);

    final V8SuspendContext newContext = new V8SuspendContext(oldContext);
    vm.getCommandProcessor().send(new FrameMessage())
      .done(new Consumer<FrameInfo>() {
        @Override
        public void consume(FrameInfo topFrame) {
          vm.getSuspendContextManager().setContextAndNotify(newContext, topFrame);
        }
      });
  }

  /**
   * Requires at least one frame, since get(0) throws on an empty list. The handles in
   * result.objects() are stored in the new context's value manager so values the top frame refers
   * to can be resolved. Waiting for the script load first lets findScript in setContextAndNotify
   * find it.
   */
  public void createAndSetContextIfNotExists(final GetFramesResult result, final boolean explicitPaused) {
    final FrameDescriptor frameDescriptor = result.frames().get(0);
    vm.getScriptManager().getOrLoadScript(frameDescriptor.scriptId()).done(new Consumer<Script>() {
      @Override
      public void consume(Script script) {
        if (getContext() == null) {
          V8SuspendContext context = new V8SuspendContext(frameDescriptor.scriptId(), vm, Collections.<CallFrame>emptyList(), explicitPaused);
          V8ValueManager valueManager = ((V8ValueManager)context.getValueManager());
          valueManager.store(result.objects());
          setContextAndNotify(context, frameDescriptor);
        }
      }
    });
  }

  /**
   * Same flow as the GetFramesResult variant, but the script id comes from getScriptId and there
   * are no extra objects to store.
   */
  public void createAndSetContextIfNotExists(final FrameInfo info, final boolean explicitPaused) {
    final int scriptId = getScriptId(info);
    vm.getScriptManager().getOrLoadScript(scriptId).done(new Consumer<Script>() {
      @Override
      public void consume(Script script) {
        if (getContext() == null) {
          V8SuspendContext context = new V8SuspendContext(scriptId, vm, Collections.<CallFrame>emptyList(), explicitPaused);
          setContextAndNotify(context, info);
        }
      }
    });
  }

  /**
   * Installs a caller-built context only after the frame's script is loaded, and drops it if a
   * context appeared while loading.
   */
  public void loadScriptIfNeedSetContextAndNotify(@NotNull final V8SuspendContext context, @NotNull final FrameDescriptor frameDescriptor) {
    final int scriptId = frameDescriptor.scriptId();
    vm.getScriptManager().getOrLoadScript(scriptId).done(new Consumer<Script>() {
      @Override
      public void consume(Script script) {
        if (getContext() == null) {
          setContextAndNotify(context, frameDescriptor);
        }
      }
    });
  }

  /**
   * A null descriptor means the VM has no stack, so the frame list is resolved to an empty array;
   * otherwise only the top frame is set here. findScript may return null for a script that is not
   * loaded, which is why callers load it first.
   */
  public void setContextAndNotify(@NotNull V8SuspendContext context, @Nullable FrameDescriptor frameDescriptor) {
    setContext(context);
    if (frameDescriptor == null) {
      context.frames = Promise.resolve(new CallFrame[0]);
    }
    else {
      context.topFrame = new V8CallFrame(frameDescriptor, context, vm.getScriptManager().findScript(frameDescriptor.scriptId()));
    }
    vm.getDebugListener().suspended(context);
  }

  public void setContextAndNotify(@NotNull V8SuspendContext context, @Nullable FrameInfo topFrameInfo) {
    setContext(context);
    if (topFrameInfo == null) {
      context.frames = Promise.resolve(new CallFrame[0]);
    }
    else {
      context.topFrame = createFrame(topFrameInfo, context, vm.getScriptManager().findScript(getScriptId(topFrameInfo)));
    }
    vm.getDebugListener().suspended(context);
  }

  /**
   * Requires a current context, since getContextOrFail is used. Values of the context are marked
   * obsolete before the continue command is sent, and the reply is passed through
   * dismissContextOnDone. The registry flag logs a stack trace of each resume caller.
   */
  @NotNull
  public Promise<Void> continueVm(@NotNull StepAction stepAction, int stepCount) {
    if (Registry.is("js.debugger.trace.resume", false)) {
      CommandProcessor.LOG.info("resume", new Throwable());
    }

    ((V8ValueManager)getContextOrFail().getValueManager()).markObsolete();
    return dismissContextOnDone(vm.getCommandProcessor().send(new ContinueMessage(stepAction, stepCount)));
  }

  public boolean isRestartFrameSupported() {
    return V8VersionFeatures.isRestartFrameSupported(vm.getVmVersion());
  }

  /**
   * Sends the restart for the frame's index. If the context changed before the reply, the result
   * is false. When the VM says the stack update needs a step in, a step in with count 0 is sent
   * and the result is true; otherwise the context's cached frames are reset and the result is
   * false, with a reset failure rejecting the promise.
   */
  @NotNull
  @Override
  protected Promise<Boolean> restartFrame(@NotNull V8CallFrame callFrame, @NotNull final V8SuspendContext currentContext) {
    //noinspection ConstantConditions
    return vm.getCommandProcessor().send(new RestartFrameMessage(callFrame.getIndex())).then(new AsyncFunction<RestartFrameBody, Boolean>() {
      @NotNull
      @Override
      public Promise<Boolean> fun(RestartFrameBody result) {
        // Identity comparison: a resume or rebuild in the meantime replaces the context object, so
        // a stale reply is ignored.
        if (getContext() != currentContext) {
          //noinspection ConstantConditions
          return Promise.resolve(false);
        }

        if (result.getResultDescription().stack_update_needs_step_in()) {
          //noinspection ConstantConditions
          return continueVm(StepAction.IN, 0).then(new Function<Void, Boolean>() {
            @Override
            public Boolean fun(Void aVoid) {
              return true;
            }
          });
        }

        try {
          CALL_FRAMES_LOADER.reset(currentContext);
        }
        catch (Throwable e) {
          //noinspection ConstantConditions
          return Promise.reject(e);
        }
        //noinspection ConstantConditions
        return Promise.resolve(false);
      }
    });
  }

  @Override
  public boolean canRestartFrame(@NotNull CallFrame callFrame) {
    // Restart is offered only for frames whose script is known.
    return ((V8CallFrame)callFrame).getScript() != null;
  }
}
