// Stand-in for the host IDE's ModuleRootAdapter: a ModuleRootListener with an empty callback.
package com.intellij.openapi.roots;

public abstract class ModuleRootAdapter implements ModuleRootListener {
  public void rootsChanged(ModuleRootEvent event) {
  }
}
