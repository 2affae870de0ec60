// Stand-in for the host IDE's ToolWindowId: ids of the host's own tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String PROJECT_VIEW = "Project";
}
