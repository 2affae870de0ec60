/*
 * Wraps a function's object descriptor, copying its script id, open-paren position and scopes once
 * at construction. resolve returns this object when the position is known; otherwise it asks the
 * VM for the same id with GetObjects and builds a new FunctionReference from the matching
 * descriptor. getScopes turns each ScopeDescriptor into a V8Scope bound to this function and the
 * shared value manager.
 */
package org.jetbrains.v8.value;

import com.intellij.util.Function;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntArrayList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.protocol.GetObjects;
import org.jetbrains.v8.protocol.GetObjectsResult;
import org.jetbrains.v8.protocol.ObjectDescriptor;
import org.jetbrains.v8.protocol.ScopeDescriptor;

/**
 * A function known by its object descriptor. When the descriptor carries no position (script id -1), resolve
 * fetches the function again with GetObjects.
 */
public class FunctionReference extends ObjectReference implements FunctionValue {
  private final int scriptId;
  private final int line;
  private final int column;
  private final List<ScopeDescriptor> scopes;

  public FunctionReference(@NotNull ObjectDescriptor descriptor, @NotNull V8ValueManager valueManager) {
    super(ValueType.FUNCTION, descriptor, valueManager);

    scriptId = descriptor.scriptId();
    line = descriptor.line();
    column = descriptor.column();
    scopes = descriptor.scopes();
  }

  @NotNull
  @Override
  public Promise<FunctionValue> resolve() {
    // A script id of -1 means the descriptor carried no position, and only in that case is a round
    // trip needed.
    if (scriptId != -1) {
      return Promise.<FunctionValue>resolve(this);
    }

    final V8ValueManager valueManager = childrenManager.valueManager;
    // Once the value manager is obsolete (the VM has resumed), the promise is rejected and no
    // request is sent.
    if (valueManager.isObsolete()) {
      //noinspection unchecked
      return V8ValueManager.reject();
    }

    TIntArrayList ids = new TIntArrayList();
    ids.add(id);
    return valueManager.getVm().getCommandProcessor().send(new GetObjects(ids)).then(new Function<GetObjectsResult, FunctionValue>() {
      @Override
      public FunctionValue fun(GetObjectsResult result) {
        // The reply may hold several descriptors, and only the one with this id is used. The new
        // reference is returned without being put into the value manager. If no descriptor
        // matches, the mapping function throws.
        for (ObjectDescriptor descriptor : result.objects()) {
          if (descriptor.id() == id) {
            return new FunctionReference(descriptor, valueManager);
          }
        }
        throw new RuntimeException("Function " + id + " did not arrive");
      }
    });
  }

  public int getScriptId() {
    return scriptId;
  }

  @Override
  public int getOpenParenLine() {
    return line;
  }

  @Override
  public int getOpenParenColumn() {
    return column;
  }

  @Nullable
  @Override
  public Scope[] getScopes() {
    // A null or empty scope list gives null rather than an empty array, which matches hasScopes
    // answering NO.
    if (ContainerUtil.isEmpty(scopes)) {
      return null;
    }

    Scope[] result = new Scope[scopes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new V8Scope(this, scopes.get(i), childrenManager.valueManager);
    }
    return result;
  }

  @NotNull
  @Override
  public ThreeState hasScopes() {
    return ContainerUtil.isEmpty(scopes) ? ThreeState.NO : ThreeState.YES;
  }
}
