// Stand-in for the host debugger's ExceptionCatchMode: which thrown exceptions pause the VM.
package org.jetbrains.debugger;

public enum ExceptionCatchMode {
  NONE, UNCAUGHT, ALL
}
