// Stand-in for the host IDE's ProjectComponent: created when a project opens (initComponent, projectOpened) and closed with it.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

public interface ProjectComponent {
  void initComponent();

  void projectOpened();

  void projectClosed();

  void disposeComponent();

  @NotNull
  String getComponentName();
}
