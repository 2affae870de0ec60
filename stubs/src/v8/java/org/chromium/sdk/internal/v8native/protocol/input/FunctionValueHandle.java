// Stand-in for the modified ChromeDevTools protocol's FunctionValueHandle: a function mirror with its position and scopes.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.v8.protocol.ScopeDescriptor;

import java.util.List;

public class FunctionValueHandle extends ObjectValueHandle {
  public FunctionValueHandle(@NotNull JsonObject object) {
    super(object);
  }

  public int scriptId() {
    return getInt("scriptId");
  }

  public int line() {
    return getInt("line");
  }

  public int column() {
    return getInt("column");
  }

  @NotNull
  public List<ScopeDescriptor> scopes() {
    return getList("scopes", new TypeToken<List<ScopeDescriptor>>() {}.getType());
  }
}
