/*
 * Opens the deployment configuration UI for the event's project; as a DumbAwareAction it stays
 * usable while indexing runs.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

public class ConfigureDeploymentAction extends DumbAwareAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    // The project is not null-checked before being passed to show.
    DeploymentConfigurable.show(null, false, project, -1);
  }
}
