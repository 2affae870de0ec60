package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A new server of the scenario's kind, with its connection settings.
 */
public class AddServerStep extends BaseStep {
  public static final Object ID = AddServerStep.class;

  public AddServerStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.add.server.step.title"), model);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    return myModel.scenario == Scenario.LocalServer ? ChooseWebPathStep.ID : ChooseRemotePathStep.ID;
  }

  public Object getPreviousStepId() {
    if (!myModel.getServersForCurrentScenario().isEmpty()) return ChooseServerStep.ID;
    if (myModel.scenario == Scenario.LocalServer) return FileChooserStep.ID_LOCAL_SERVER;
    return myModel.isDefaultConfigUsed() ? SpecifyLocalPathStep.ID : PublishOptionsStep.ID;
  }

  public boolean isComplete() {
    return true;
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    throw new UnsupportedOperationException("WD-6");
  }

  @Override
  protected void doInit() {
    throw new UnsupportedOperationException("WD-6");
  }

  @Override
  public JComponent getInnerComponent() {
    throw new UnsupportedOperationException("WD-6");
  }

  public JComponent getPreferredFocusedComponent() {
    throw new UnsupportedOperationException("WD-6");
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.add.server.step.summary");
  }
}
