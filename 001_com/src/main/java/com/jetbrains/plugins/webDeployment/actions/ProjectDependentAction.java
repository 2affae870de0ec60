/*
 * Base action that stays enabled only while a real project is open: update disables it when there
 * is no project, or the project is disposed or is the default project.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

abstract class ProjectDependentAction extends DumbAwareAction {

  public void update(final AnActionEvent e) {
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());

    e.getPresentation().setEnabled(project != null && !project.isDisposed() && !project.isDefault());
  }
}
