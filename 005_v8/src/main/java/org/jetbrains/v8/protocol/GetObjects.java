/*
 * Builds a getObjects request whose "ids" argument is a JSON array copied in order from the given
 * list, and parses the response body into a GetObjectsResult with the shared Gson instance.
 */
package org.jetbrains.v8.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import gnu.trove.TIntArrayList;
import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugger-support command "getObjects": the descriptors of the given object ids.
 */
public final class GetObjects extends V8Request<GetObjectsResult> {
  public GetObjects(@NotNull TIntArrayList ids) {
    super("getObjects");
    JsonArray array = new JsonArray();
    // An empty list sends an empty array, and duplicate ids are sent as given.
    for (int i = 0; i < ids.size(); i++) {
      array.add(ids.get(i));
    }
    myArguments.add("ids", array);
  }

  @Override
  public GetObjectsResult readResult(@Nullable JsonElement body) {
    return ourGson.fromJson(body, GetObjectsResult.class);
  }
}
