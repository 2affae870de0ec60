package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The folder on the server to create the project from, chosen in a browser of the server.
 */
public class ChooseRemotePathStep extends BaseStep {
  public static final Object ID = ChooseRemotePathStep.class;

  public ChooseRemotePathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.remote.path.step.title"), model);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    return ChooseWebPathStep.ID;
  }

  public Object getPreviousStepId() {
    return myModel.getServersForCurrentScenario().isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public boolean isComplete() {
    return myModel.getServerPath() != null;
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
    return WDBundle.message("create.web.project.remote.path.step.summary");
  }

  /**
   * Mapping made while browsing the server in this step; it is turned into a plain mapping before
   * the configuration goes to the new project.
   */
  public static class TempDeploymentPathMapping extends DeploymentPathMapping {
    public DeploymentPathMapping cloneAsDeploymentPathMapping() {
      final DeploymentPathMapping result = new DeploymentPathMapping();
      result.setLocalPath(getLocalPath());
      result.setDeployPath(getDeployPath());
      result.setWebPath(getWebPath());
      return result;
    }
  }
}
