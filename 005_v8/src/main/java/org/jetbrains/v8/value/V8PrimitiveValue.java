/*
 * A primitive value that writes itself into an evaluate context as JSON fields. Null and undefined
 * are written by type alone, and a string with a known id is written by handle. Other strings,
 * numbers and booleans are written as a type plus their string form, and any other type throws.
 */
package org.jetbrains.v8.value;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.values.PrimitiveValue;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.V8EvaluateContextValue;

class V8PrimitiveValue extends PrimitiveValue implements V8EvaluateContextValue {
  private final int id;

  public V8PrimitiveValue(int id, @NotNull ValueType type, @NotNull String value) {
    super(type, value);

    this.id = id;
  }

  @Override
  public void writeEvaluateContext(@NotNull JsonWriter writer) throws IOException {
    String protocolType;
    switch (getType()) {
      case NULL:
        writer.name("type").value("null");
        return;

      case UNDEFINED:
        writer.name("type").value("undefined");
        return;

      case STRING:
        // A non-negative id means the string has a VM handle, so it is referenced by handle
        // instead of by its text. A negative id falls through to the literal form.
        if (id >= 0) {
          writer.name("handle").value(id);
          return;
        }

        protocolType = "string";
        break;

      case NUMBER:
        protocolType = "number";
        break;

      case BOOLEAN:
        protocolType = "boolean";
        break;

      default:
        throw new IllegalArgumentException("Unsupported type " + getType());
    }

    // For example, a NUMBER whose value is 42 writes type "number" and stringDescription "42".
    writer.name("type").value(protocolType);
    writer.name("stringDescription").value(getValueString());
  }
}
