// Stand-in for the modified ChromeDevTools protocol's EvaluateMessage: the V8 "evaluate" request in a frame or globally.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;
import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.v8.V8EvaluateContextValue;

import java.io.IOException;
import java.util.Map;

public class EvaluateMessage extends V8Request<ValueHandle> {
  private final Map<String, ? extends V8EvaluateContextValue> myAdditionalContext;

  /** frame -1 evaluates in the global context. */
  public EvaluateMessage(@NotNull String expression, int frame, @Nullable Map<String, ? extends V8EvaluateContextValue> additionalContext) {
    super("evaluate");
    myArguments.addProperty("expression", expression);
    if (frame == -1) {
      myArguments.addProperty("global", true);
    }
    else {
      myArguments.addProperty("frame", frame);
    }
    myAdditionalContext = additionalContext;
  }

  @Override
  public void writeArguments(@NotNull JsonWriter writer) throws IOException {
    super.writeArguments(writer);
    if (myAdditionalContext != null && !myAdditionalContext.isEmpty()) {
      writer.name("additional_context").beginArray();
      for (Map.Entry<String, ? extends V8EvaluateContextValue> entry : myAdditionalContext.entrySet()) {
        writer.beginObject().name("name").value(entry.getKey());
        entry.getValue().writeEvaluateContext(writer);
        writer.endObject();
      }
      writer.endArray();
    }
  }

  @Override
  public ValueHandle readResult(@Nullable JsonElement body) {
    return body == null || !body.isJsonObject() ? null : new ValueHandle(body.getAsJsonObject());
  }
}
