/*
 * Action that opens CreateWebProjectWizard for the current project and the component it was
 * invoked from. The label text depends on whether the IDE is IntelliJ IDEA Ultimate. The action is
 * available only in WebStorm or PhpStorm.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen;
import com.intellij.util.PlatformUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public class CreateWebProjectAction extends DumbAwareAction {

  public CreateWebProjectAction() {
    String text = WDBundle.message(PlatformUtils.isIdeaUltimate() ? "create.web.project.text.idea" : "create.web.project.text.wi");
    getTemplatePresentation().setText(text);
    getTemplatePresentation().setDescription(WDBundle.message("create.web.project.description"));
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    // One flag drives both enabled and visible, so the action is either usable or hidden, never
    // shown greyed out. On the new welcome screen it also gets an icon.
    final boolean visible = PlatformUtils.isWebStorm() || PlatformUtils.isPhpStorm();
    e.getPresentation().setEnabled(visible);
    e.getPresentation().setVisible(visible);
    if (NewWelcomeScreen.isNewWelcomeScreen(e)) {
      e.getPresentation().setIcon(AllIcons.Welcome.CreateNewProjectfromExistingFiles);
    }
  }

  public void actionPerformed(@NotNull final AnActionEvent e) {
    // The project can be null here, for example when the action is invoked without an open
    // project. The context component is required data.
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    Component component = e.getRequiredData(PlatformDataKeys.CONTEXT_COMPONENT);
    CreateWebProjectWizard.createInstance(project, component).show();
  }
}
