/*
 * Shows a PublishOptionsConfigForm that is loaded from the shared model's configuration each time
 * the step is shown and written back on every commit. The step is reached only from
 * SpecifyLocalPathStep. It leads to AddServerStep when the scenario has no servers yet, and to
 * ChooseServerStep otherwise.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigForm;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Deployment options of the new project, shown only when the defaults are not used.
 */
public class PublishOptionsStep extends BaseStep {
  public static final Object ID = PublishOptionsStep.class;

  private final PublishOptionsConfigForm myForm = new PublishOptionsConfigForm();

  public PublishOptionsStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.options.step.title"), model);
    myForm.setShowMessage(false);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // The same choice AddServerStep and ChooseServerStep undo in their previous step ids: a
    // scenario without servers must add one first.
    return myModel.getServersForCurrentScenario().isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public Object getPreviousStepId() {
    return SpecifyLocalPathStep.ID;
  }

  public boolean isComplete() {
    return true;
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    // Applied for every commit type, so options edited before going back are kept in the
    // configuration and shown again by doInit.
    myForm.applyTo(myModel.getConfig());
  }

  @Override
  protected void doInit() {
    myForm.resetFrom(myModel.getConfig());
  }

  @Override
  public JComponent getInnerComponent() {
    return myForm.$$$getRootComponent$$$();
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.options.step.summary");
  }
}
