package org.jetbrains.v8;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A value that can be passed to "evaluate" as an additional_context entry. Writes the entry's fields
 * (the name is written by the caller).
 */
public interface V8EvaluateContextValue {
  /**
   * The caller writes the entry's name, so this writes only the fields after it.
   */
  void writeEvaluateContext(@NotNull JsonWriter writer) throws IOException;
}
