/*
 * Loads and caches, per suspend context, the array of call frames through PromiseManager. Slot 0
 * of the array holds the context's top frame. Deeper frames come either from a native V8 backtrace
 * or, when the VM has Jb debugger support, from a GetFrames command. Frames whose script is
 * unknown are left empty until one batched resolveScripts call completes. Script ids that still do
 * not resolve are recorded in nativeScripts, which is shared across contexts, so later loads build
 * those frames with a null script without asking again.
 */
package org.jetbrains.v8;

import com.intellij.util.Function;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.BacktraceCommandBody;
import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.output.BacktraceMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.PromiseManager;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.v8.protocol.FrameDescriptor;
import org.jetbrains.v8.protocol.GetFrames;
import org.jetbrains.v8.protocol.GetFramesResult;
import org.jetbrains.v8.value.V8ValueManager;

class V8SuspendContextCallFramePromiseManager extends PromiseManager<V8SuspendContext, CallFrame[]> {
  /**
   * Used as a set: the only value ever stored is TRUE.
   */
  private final ConcurrentIntObjectMap<Boolean> nativeScripts = ContainerUtil.createConcurrentIntObjectMap();

  public V8SuspendContextCallFramePromiseManager() {
    super(V8SuspendContext.class);
  }

  @NotNull
  @Override
  public Promise<CallFrame[]> load(@NotNull V8SuspendContext suspendContext) {
    final V8Vm vm = ((V8ValueManager)suspendContext.getValueManager()).getVm();
    return vm.hasJbDebuggerSupport() ? loadJb(suspendContext) : loadV8(suspendContext);
  }

  @NotNull
  private Promise<CallFrame[]> loadV8(@NotNull final V8SuspendContext suspendContext) {
    Promise<BacktraceCommandBody> promise = ((V8ValueManager)suspendContext.getValueManager()).getVm().getCommandProcessor().send(new BacktraceMessage(1, -1));
    return promise.then(new AsyncFunction<BacktraceCommandBody, CallFrame[]>() {
      @NotNull
      @Override
      public Promise<CallFrame[]> fun(BacktraceCommandBody result) {
        final List<FrameInfo> frames = result.frames();
        final V8ValueManager valueManager = (V8ValueManager)suspendContext.getValueManager();
        // The reply's refs are registered with the value manager before any frame is built, so
        // frames can find the handles they reference.
        for (SomeHandle handle : valueManager.getVm().getCommandProcessor().lastSuccessResponse().refs()) {
          valueManager.addHandleFromRefs(handle);
        }

        final V8ScriptManager scriptManager = valueManager.getVm().getScriptManager();
        // One extra slot for the top frame, and each frame is placed at its own index(). For
        // example, three backtrace frames give an array of length 4, with slots 1 to 3 filled from
        // the reply.
        final CallFrame[] callFrames = new V8CallFrame[frames.size() + 1];
        callFrames[0] = suspendContext.getTopFrame();
        TIntHashSet unresolvedScriptIds = null;
        for (FrameInfo frameInfo : frames) {
          int scriptId = V8SuspendContextManager.getScriptId(frameInfo);
          V8Script script = scriptManager.findScript(scriptId);
          // A known native id does not trigger a request, and its frame is built with a null
          // script.
          if (script == null && !nativeScripts.containsKey(scriptId)) {
            if (unresolvedScriptIds == null) {
              unresolvedScriptIds = new TIntHashSet();
            }
            unresolvedScriptIds.add(scriptId);
          }
          else {
            callFrames[frameInfo.index()] = V8SuspendContextManager.createFrame(frameInfo, suspendContext, script);
          }
        }

        // When every script is already known, no round trip is needed.
        if (unresolvedScriptIds == null) {
          return Promise.resolve(callFrames);
        }

        return valueManager.getVm().getScriptManager().resolveScripts(unresolvedScriptIds).then(new Function<Void, CallFrame[]>() {
          @Override
          public CallFrame[] fun(Void aVoid) {
            // Slot i corresponds to frames.get(i - 1), so slot 2 reads frames.get(1). Only slots
            // deferred above are still null.
            for (int i = 1; i < callFrames.length; i++) {
              CallFrame frame = callFrames[i];
              if (frame == null) {
                FrameInfo frameInfo = frames.get(i - 1);
                int scriptId = V8SuspendContextManager.getScriptId(frameInfo);
                V8Script script = scriptManager.findScript(scriptId);
                if (script == null) {
                  // Still missing after resolution, so the id is treated as native from now on.
                  nativeScripts.put(scriptId, Boolean.TRUE);
                }
                callFrames[i] = V8SuspendContextManager.createFrame(frameInfo, suspendContext, script);
              }
            }
            return callFrames;
          }
        });
      }
    });
  }

  @NotNull
  private Promise<CallFrame[]> loadJb(@NotNull final V8SuspendContext suspendContext) {
    // Frames are requested starting from index 1, because slot 0 is taken from the context.
    Promise<GetFramesResult> promise = ((V8ValueManager)suspendContext.getValueManager()).getVm().getCommandProcessor().send(new GetFrames().from(1));
    return promise.then(new AsyncFunction<GetFramesResult, CallFrame[]>() {
      @NotNull
      @Override
      public Promise<CallFrame[]> fun(GetFramesResult result) {
        ((V8ValueManager)suspendContext.getValueManager()).store(result.objects());

        // The array is sized size + 1 and filled by each descriptor's index(), as in loadV8.
        final List<FrameDescriptor> frameDescriptors = result.frames();
        final CallFrame[] frames = new V8CallFrame[frameDescriptors.size() + 1];
        frames[0] = suspendContext.getTopFrame();

        TIntHashSet unresolvedScriptIds = null;
        for (FrameDescriptor frameDescriptor : frameDescriptors) {
          int scriptId = frameDescriptor.scriptId();
          V8Script script = ((V8ValueManager)suspendContext.getValueManager()).getVm().getScriptManager().findScript(scriptId);
          // Same rule as loadV8: only ids that are neither known nor native are collected for one
          // resolveScripts call.
          if (script == null && !nativeScripts.containsKey(scriptId)) {
            if (unresolvedScriptIds == null) {
              unresolvedScriptIds = new TIntHashSet();
            }
            unresolvedScriptIds.add(scriptId);
          }
          else {
            frames[frameDescriptor.index()] = new V8CallFrame(frameDescriptor, suspendContext, script);
          }
        }

        if (unresolvedScriptIds == null) {
          return Promise.resolve(frames);
        }

        return ((V8ValueManager)suspendContext.getValueManager()).getVm().getScriptManager().resolveScripts(unresolvedScriptIds).then(new Function<Void, CallFrame[]>() {
          @NotNull
          @Override
          public CallFrame[] fun(Void aVoid) {
            // Fills only the slots left null above, pairing slot i with frameDescriptors.get(i -
            // 1), and marks still-missing ids as native.
            for (int i = 1; i < frames.length; i++) {
              CallFrame frame = frames[i];
              if (frame == null) {
                FrameDescriptor frameDescriptor = frameDescriptors.get(i - 1);
                int scriptId = frameDescriptor.scriptId();
                V8Script script = ((V8ValueManager)suspendContext.getValueManager()).getVm().getScriptManager().findScript(scriptId);
                if (script == null) {
                  nativeScripts.put(scriptId, Boolean.TRUE);
                }
                frames[i] = new V8CallFrame(frameDescriptor, suspendContext, script);
              }
            }
            return frames;
          }
        });
      }
    });
  }
}
