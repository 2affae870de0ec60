// Stand-in for the host debugger's VmBase: a Vm that holds its debug listener.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public abstract class VmBase implements Vm {
  private final DebugEventListener myDebugListener;

  protected VmBase(@NotNull DebugEventListener debugListener) {
    myDebugListener = debugListener;
  }

  @NotNull
  @Override
  public DebugEventListener getDebugListener() {
    return myDebugListener;
  }
}
