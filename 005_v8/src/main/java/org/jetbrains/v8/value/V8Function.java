/*
 * Wraps a V8 function handle as a FunctionValue and reads the script id, line, column and closure
 * scopes from that handle. resolve completes at once with this object, because it already is a
 * function value. getScopes and hasScopes both read the same scope list, so they agree on whether
 * scopes exist.
 */
package org.jetbrains.v8.value;

import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.FunctionValueHandle;
import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.protocol.ScopeDescriptor;

public final class V8Function extends V8Object implements FunctionValue {
  private final FunctionValueHandle functionValueHandle;

  public V8Function(@NotNull ValueHandle valueHandle, @NotNull V8ValueManager valueManager) {
    super(ValueType.FUNCTION, valueHandle, valueManager);

    functionValueHandle = valueHandle.asObject().asFunction();
  }

  @NotNull
  @Override
  public Promise<FunctionValue> resolve() {
    //noinspection unchecked
    return Promise.resolve(this);
  }

  public int getScriptId() {
    return functionValueHandle.scriptId();
  }

  public int getOpenParenLine() {
    return functionValueHandle.line();
  }

  public int getOpenParenColumn() {
    return functionValueHandle.column();
  }

  /**
   * Returns null rather than an empty array when the handle lists no scopes. Each descriptor is
   * wrapped in a V8Scope that shares this function's value manager.
   */
  @Nullable
  public Scope[] getScopes() {
    List<ScopeDescriptor> rawScopes = functionValueHandle.scopes();
    if (ContainerUtil.isEmpty(rawScopes)) {
      return null;
    }

    Scope[] result = new V8Scope[rawScopes.size()];
    for (int i = 0, size = rawScopes.size(); i < size; i++) {
      //noinspection unchecked
      result[i] = new V8Scope(this, rawScopes.get(i), childrenManager.valueManager);
    }
    return result;
  }

  @NotNull
  public ThreeState hasScopes() {
    // Gives only YES or NO, using the same emptiness test as getScopes.
    return ContainerUtil.isEmpty(functionValueHandle.scopes()) ? ThreeState.NO : ThreeState.YES;
  }
}
