// Stand-in for the host IDE's ModuleRootListener: told when content or excluded roots change (ProjectTopics.PROJECT_ROOTS).
package com.intellij.openapi.roots;

public interface ModuleRootListener {
  void rootsChanged(ModuleRootEvent event);
}
