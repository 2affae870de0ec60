package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Lets another plug-in take part in the create-web-project wizard; only the first registered one is
 * used.
 */
public interface CreateWebProjectWizardContributor {
  /**
   * Implementations register under this extension point id.
   */
  ExtensionPointName<CreateWebProjectWizardContributor> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.webDeployment.createWebProjectWizardContributor");

  /**
   * Returns the step to use in place of the given built-in one (the step itself to keep it).
   */
  @NotNull
  AbstractWizardStepEx decorateStep(@NotNull AbstractWizardStepEx step, @NotNull CreateProjectModel model);

  /**
   * These steps come after the built-in ones.
   */
  @NotNull
  Collection<? extends AbstractWizardStepEx> createStepsToAppend(@NotNull CreateProjectModel model);

  /**
   * Called once the new project is open and its deployment settings are copied.
   */
  void applyToNewProject(@NotNull Project project, @NotNull CreateProjectModel model);
}
