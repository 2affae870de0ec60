/*
 * Evaluates expressions through the VM's command processor, in one frame of a suspension or
 * globally. evaluate keeps only the additional-context entries that can write themselves into the
 * request and sends an EvaluateMessage for the bound frame. When the response arrives, the handles
 * in its refs are registered with the value manager first. The returned handle is then turned into
 * a value, so any object handles it refers to can be resolved.
 */
package org.jetbrains.v8;

import com.intellij.util.Function;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle;
import org.chromium.sdk.internal.v8native.protocol.output.EvaluateMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.EvaluateContext;
import org.jetbrains.debugger.EvaluateResult;
import org.jetbrains.v8.value.V8ValueManager;

/**
 * Evaluates in a frame (by index) or globally (frame -1). The result becomes a value of the given value manager.
 */
public class V8EvaluateContext implements EvaluateContext {
  private final V8ValueManager valueManager;
  /**
   * Index of the frame the expression runs in; V8CallFrame passes its own index.
   */
  private final int frame;

  public V8EvaluateContext(@NotNull V8ValueManager valueManager, int frame) {
    this.valueManager = valueManager;
    this.frame = frame;
  }

  @NotNull
  @Override
  public Promise<EvaluateResult> evaluate(@NotNull String expression) {
    return evaluate(expression, null);
  }

  /**
   * Only the additional values that can be written into the request (V8EvaluateContextValue) are passed.
   */
  @NotNull
  @Override
  public Promise<EvaluateResult> evaluate(@NotNull String expression, @Nullable Map<String, Object> additionalContext) {
    Map<String, V8EvaluateContextValue> values = null;
    if (additionalContext != null) {
      // A LinkedHashMap keeps the caller's entry order in the request; entries of other types are
      // dropped, and a null map stays null.
      values = new LinkedHashMap<String, V8EvaluateContextValue>();
      for (Map.Entry<String, Object> entry : additionalContext.entrySet()) {
        if (entry.getValue() instanceof V8EvaluateContextValue) {
          values.put(entry.getKey(), (V8EvaluateContextValue)entry.getValue());
        }
      }
    }

    final V8CommandProcessor commandProcessor = valueManager.getVm().getCommandProcessor();
    return commandProcessor.send(new EvaluateMessage(expression, frame, values)).then(new Function<ValueHandle, EvaluateResult>() {
      @Override
      public EvaluateResult fun(ValueHandle handle) {
        // refs are read from the evaluate response just received
        for (SomeHandle ref : commandProcessor.lastSuccessResponse().refs()) {
          valueManager.addHandleFromRefs(ref);
        }
        return new EvaluateResult(valueManager.createValue(handle), false);
      }
    });
  }
}
