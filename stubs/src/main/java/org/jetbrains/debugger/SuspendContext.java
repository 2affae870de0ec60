// Stand-in for the host debugger's SuspendContext: the state of a suspended VM, its call frames and values.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.values.ValueManager;

public interface SuspendContext {
  @Nullable
  CallFrame getTopFrame();

  @NotNull
  Promise<CallFrame[]> getCallFrames();

  @NotNull
  ValueManager getValueManager();
}
