// Stand-in for the modified ChromeDevTools protocol's exception-break request: the V8 "setexceptionbreak" command.
package org.chromium.sdk.internal.v8native.protocol.output;

import org.jetbrains.annotations.NotNull;

public class SetExceptionBreakMessage extends V8Request<Void> {
  /** type is "all" or "uncaught". */
  public SetExceptionBreakMessage(@NotNull String type, boolean enabled) {
    super("setexceptionbreak");
    myArguments.addProperty("type", type);
    myArguments.addProperty("enabled", enabled);
  }
}
