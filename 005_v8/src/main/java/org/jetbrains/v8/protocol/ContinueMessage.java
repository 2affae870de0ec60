package org.jetbrains.v8.protocol;

import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.StepAction;

/**
 * The "continue" command: a plain resume, or a step ("in", "next", "out") repeated stepCount times (0 = once).
 */
public final class ContinueMessage extends V8Request<Void> {
  public ContinueMessage(@NotNull StepAction stepAction, int stepCount) {
    super("continue");

    String action;
    switch (stepAction) {
      case IN:
        action = "in";
        break;
      case OVER:
        action = "next";
        break;
      case OUT:
        action = "out";
        break;
      // Any other action sends no stepaction, so the VM simply resumes.
      default:
        return;
    }
    myArguments.addProperty("stepaction", action);
    // A zero or negative count leaves stepcount out, which steps once.
    if (stepCount > 0) {
      myArguments.addProperty("stepcount", stepCount);
    }
  }
}
