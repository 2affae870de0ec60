// Stand-in for the host debugger's Scope: one scope of a frame or function, with its variables.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public interface Scope {
  enum Type {GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, INSTANCE, UNKNOWN}

  @NotNull
  Type getType();

  @NotNull
  VariablesHost<?> getVariablesHost();
}
