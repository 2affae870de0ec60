// Stand-in for the host debugger's Script: a script loaded in the VM, known by its URL.
package org.jetbrains.debugger;

import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;

public interface Script {
  enum Type {NATIVE, EXTENSION, NORMAL}

  @NotNull
  Type getType();

  @NotNull
  Url getUrl();
}
