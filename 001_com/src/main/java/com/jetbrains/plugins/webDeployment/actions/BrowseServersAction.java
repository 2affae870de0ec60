/*
 * Brings up the web server browser tool window for the event's project, calling show and then
 * activate on it.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;

public class BrowseServersAction extends ProjectDependentAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    // The assert only runs with assertions enabled; otherwise a null project goes on to the
    // factory call.
    assert project != null;
    ToolWindow toolWindow = WebServerToolWindowFactory.getInstance().getWebServerToolWindow(project);
    toolWindow.show(null);
    toolWindow.activate(null);
  }
}
