// Stand-in for the modified ChromeDevTools protocol's ScriptsMessage: the V8 "scripts" request.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;
import org.chromium.sdk.internal.v8native.protocol.input.ScriptHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ScriptsMessage extends V8Request<List<ScriptHandle>> {
  public ScriptsMessage() {
    super("scripts");
  }

  public ScriptsMessage(int id) {
    this();
    id(id);
  }

  @NotNull
  public ScriptsMessage includeSource(boolean includeSource) {
    myArguments.addProperty("includeSource", includeSource);
    return this;
  }

  /** Bitmask of script types: 1 native, 2 extension, 4 normal. */
  @NotNull
  public ScriptsMessage types(int types) {
    myArguments.addProperty("types", types);
    return this;
  }

  @NotNull
  public ScriptsMessage id(int id) {
    JsonArray ids = new JsonArray();
    ids.add(id);
    myArguments.add("ids", ids);
    return this;
  }

  @NotNull
  public ScriptsMessage ids(@NotNull TIntHashSet ids) {
    JsonArray array = new JsonArray();
    for (TIntIterator iterator = ids.iterator(); iterator.hasNext(); ) {
      array.add(iterator.next());
    }
    myArguments.add("ids", array);
    return this;
  }

  @NotNull
  @Override
  public List<ScriptHandle> readResult(@Nullable JsonElement body) {
    List<ScriptHandle> result = new ArrayList<ScriptHandle>();
    if (body != null && body.isJsonArray()) {
      for (JsonElement script : body.getAsJsonArray()) {
        result.add(new ScriptHandle(script.getAsJsonObject()));
      }
    }
    return result;
  }
}
