package org.jetbrains.v8;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.SuspendContext;
import org.jetbrains.debugger.values.ValueManager;
import org.jetbrains.v8.value.V8ValueManager;

/**
 * One suspension of the VM. The top frame is set when the context is set; the whole stack is loaded on first
 * request (CALL_FRAMES_LOADER caches it in frames). Each context has its own values.
 */
public class V8SuspendContext implements SuspendContext {
  /**
   * The call stack, top frame first; set by CALL_FRAMES_LOADER, or directly when the stack is known.
   */
  volatile Promise<CallFrame[]> frames;
  /**
   * Volatile because frames and the top frame are set after construction and read from other
   * threads.
   */
  volatile V8CallFrame topFrame;

  private final int scriptId;
  private final V8ValueManager valueManager;
  private final boolean explicitPaused;

  public V8SuspendContext(int scriptId, @NotNull V8Vm vm) {
    this(scriptId, vm, null, false);
  }

  /**
   * A fresh context for the same pause, with new values (used after the stack changed).
   */
  public V8SuspendContext(@NotNull V8SuspendContext context) {
    // Keeps the script id and explicitPaused. Frames and top frame are not copied, and a new value
    // manager drops the old values.
    this(context.scriptId, context.valueManager.getVm(), null, context.explicitPaused);
  }

  /**
   * @param callFrames the whole stack when already known; null or empty means it is loaded on request
   */
  public V8SuspendContext(int scriptId, @NotNull V8Vm vm, @Nullable List<CallFrame> callFrames, boolean explicitPaused) {
    this.scriptId = scriptId;
    this.explicitPaused = explicitPaused;
    // Each context owns its value manager, so values of one pause are not mixed with another's.
    valueManager = new V8ValueManager(vm);
    // An empty list is treated like null, so the stack is fetched instead of an empty one being
    // cached.
    if (callFrames != null && !callFrames.isEmpty()) {
      frames = Promise.resolve(callFrames.toArray(new CallFrame[callFrames.size()]));
    }
  }

  @NotNull
  @Override
  public ValueManager getValueManager() {
    return valueManager;
  }

  @Nullable
  @Override
  public V8CallFrame getTopFrame() {
    return topFrame;
  }

  @NotNull
  @Override
  public Promise<CallFrame[]> getCallFrames() {
    // The loader returns frames when they are already set and loads them otherwise.
    return V8SuspendContextManager.CALL_FRAMES_LOADER.get(this);
  }
}
