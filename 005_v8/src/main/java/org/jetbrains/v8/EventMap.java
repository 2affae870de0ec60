package org.jetbrains.v8;

import com.google.gson.JsonObject;

import com.intellij.util.Consumer;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.chromium.sdk.internal.v8native.protocol.input.ScriptHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SuccessCommandResponse;
import org.chromium.sdk.internal.v8native.protocol.output.FrameMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.v8.protocol.GetFrames;
import org.jetbrains.v8.protocol.GetFramesResult;

/**
 * Routes the VM's events: break and exception set a suspend context from the top frame (asked for, since the event
 * body does not carry the whole frame); afterCompile and scriptCollected add and remove scripts.
 */
public class EventMap {
  private final V8Vm vm;

  public EventMap(@NotNull V8Vm vm) {
    this.vm = vm;
  }

  void handleEvent(@NotNull JsonObject message) {
    String event = message.get("event").getAsString();
    // A missing or non-object body becomes an empty object, so break and exception events need no
    // body.
    JsonObject body = message.has("body") && message.get("body").isJsonObject() ? message.getAsJsonObject("body") : new JsonObject();
    // Break and exception are handled alike: only the top frame is asked for.
    if ("break".equals(event) || "exception".equals(event)) {
      suspended();
    }
    else if ("afterCompile".equals(event)) {
      // The event carries the refs (the script's context) the same way a response does.
      List<SomeHandle> refs = new SuccessCommandResponse(message).refs();
      vm.getScriptManager().addScript(new ScriptHandle(body.getAsJsonObject("script")), refs);
    }
    else if ("scriptCollected".equals(event)) {
      vm.getScriptManager().scriptCollected(body.getAsJsonObject("script").get("id").getAsInt());
    }
  }

  private void suspended() {
    // A context set meanwhile (by a suspend request, say) wins: checked when the frame arrives.
    final V8SuspendContextManager suspendContextManager = vm.getSuspendContextManager();
    if (vm.hasJbDebuggerSupport()) {
      // Frames 0 to 1 is the top frame only. A reply without frames sets no context.
      vm.getCommandProcessor().send(new GetFrames().from(0).to(1)).done(new Consumer<GetFramesResult>() {
        @Override
        public void consume(GetFramesResult result) {
          if (suspendContextManager.getContext() == null && !result.frames().isEmpty()) {
            suspendContextManager.createAndSetContextIfNotExists(result, false);
          }
        }
      });
    }
    else {
      // Without debugger support, a plain frame request returns the top frame.
      vm.getCommandProcessor().send(new FrameMessage()).done(new Consumer<FrameInfo>() {
        @Override
        public void consume(FrameInfo frameInfo) {
          if (suspendContextManager.getContext() == null) {
            suspendContextManager.createAndSetContextIfNotExists(frameInfo, false);
          }
        }
      });
    }
  }
}
