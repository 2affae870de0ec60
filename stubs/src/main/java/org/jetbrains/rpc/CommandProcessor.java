// Stand-in for the host debugger's CommandProcessor: here only the protocol log shared by the VM clients.
package org.jetbrains.rpc;

import com.intellij.openapi.diagnostic.Logger;

public class CommandProcessor {
  public static final Logger LOG = Logger.getInstance(CommandProcessor.class);
}
