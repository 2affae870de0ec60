package org.jetbrains.v8.protocol;

import com.google.gson.JsonElement;
import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugger-support command "getIndexedProperties": the elements from (inclusive) to (exclusive) of an array, or bucket
 * ranges when there are more than bucketThreshold of them.
 */
public final class GetIndexedProperties extends V8Request<GetIndexedPropertiesResult> {
  /**
   * For example, from 0, to 1000 with bucketThreshold 100 asks for 1000 elements, more than the
   * threshold, so ranges come back instead.
   */
  public GetIndexedProperties(int id, int bucketThreshold, int from, int to) {
    super("getIndexedProperties");
    myArguments.addProperty("id", id);
    myArguments.addProperty("bucketThreshold", bucketThreshold);
    myArguments.addProperty("from", from);
    myArguments.addProperty("to", to);
  }

  /**
   * The ValueType ordinal of the elements: they are then sent as plain texts.
   */
  @NotNull
  public GetIndexedProperties componentType(int componentType) {
    // This is sent as the ordinal number, so reordering ValueType changes what the VM is asked
    // for.
    myArguments.addProperty("componentType", componentType);
    return this;
  }

  @Override
  public GetIndexedPropertiesResult readResult(@Nullable JsonElement body) {
    return ourGson.fromJson(body, GetIndexedPropertiesResult.class);
  }
}
