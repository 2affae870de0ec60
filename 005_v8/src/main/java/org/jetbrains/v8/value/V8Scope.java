/*
 * Adapts a ScopeDescriptor to the debugger's Scope. The numeric scope type picks an entry of TYPES
 * by index, and the variables are loaded lazily as the properties of the scope object through the
 * value manager.
 */
package org.jetbrains.v8.value;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariablesHost;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.v8.protocol.ScopeDescriptor;

/**
 * A scope of a frame or of a function's closure. Its variables are the properties of the scope object.
 */
public final class V8Scope implements Scope {
  private static final Type[] TYPES = {Type.GLOBAL, Type.LOCAL, Type.WITH, Type.CLOSURE, Type.CATCH};

  private final Type type;
  private final VariablesHost<V8ValueManager> variablesHost;

  public V8Scope(@Nullable FunctionValue function, @NotNull ScopeDescriptor descriptor, @NotNull final V8ValueManager valueManager) {
    // The order of TYPES follows V8's scope numbering, so type 3 gives CLOSURE. Negative or
    // too-large values, including the default -1, give UNKNOWN.
    type = descriptor.type() >= 0 && descriptor.type() < TYPES.length ? TYPES[descriptor.type()] : Type.UNKNOWN;
    final int objectId = descriptor.objectId();
    variablesHost = new VariablesHost<V8ValueManager>(valueManager) {
      @NotNull
      @Override
      protected Promise<List<Variable>> load() {
        // objectId is captured once at construction. Without a scope object id, the load is
        // rejected with a message and nothing is asked of the VM.
        return objectId == -1 ? Promise.<List<Variable>>reject("Scope object is unknown") : valueManager.loadProperties(objectId);
      }
    };
  }

  @NotNull
  @Override
  public Type getType() {
    return type;
  }

  @NotNull
  @Override
  public VariablesHost<V8ValueManager> getVariablesHost() {
    return variablesHost;
  }
}
