/*
 * Asks for the web path at which the project root is served and stores the trimmed text in the
 * shared model on every commit. doInit shows the model's path, or "/" when none is stored yet, so
 * the field keeps the user's entry when the step is shown again. The step has no next step. Its
 * previous step is ChooseRemotePathStep for remote scenarios, and for a local server the server
 * step that led here.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Last step for a server: the web path the project root is served at.
 */
public class ChooseWebPathStep extends BaseStep {
  public static final Object ID = ChooseWebPathStep.class;

  private final JPanel myContentPane = new JPanel(new BorderLayout(0, 4));
  private final JTextField myWebPathField = new JTextField();

  public ChooseWebPathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.web.path.step.title"), model);
    myContentPane.add(new JLabel(WDBundle.message("create.web.project.web.path.label")), BorderLayout.NORTH);
    myContentPane.add(myWebPathField, BorderLayout.CENTER);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // A null next id makes this the wizard's last step.
    return null;
  }

  public Object getPreviousStepId() {
    if (myModel.scenario != Scenario.LocalServer) return ChooseRemotePathStep.ID;
    // A local server has no remote root to choose, so back leads to AddServerStep when the
    // scenario has no servers, and to ChooseServerStep otherwise.
    return myModel.getServersForCurrentScenario().isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public boolean isComplete() {
    return true;
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    // Runs for every commit type, including going back. An empty field stores an empty string, not
    // null.
    myModel.webPath = myWebPathField.getText().trim();
  }

  @Override
  protected void doInit() {
    myWebPathField.setText(myModel.webPath != null ? myModel.webPath : "/");
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myWebPathField;
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.web.path.step.summary");
  }
}
