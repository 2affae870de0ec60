/*
 * A wizard step that collects a project name, a local folder and whether default options are used,
 * and stores them in the shared CreateProjectModel. doInit fills the fields from the model, so the
 * step shows values entered before. commit checks the path and copies the trimmed values back,
 * except when the wizard moves back. Typing in the path field fires a state change so the wizard
 * asks isComplete again. isComplete only wants a non-blank path; whether it is absolute is checked
 * at commit. getNextStepId picks the next step from the checkbox and from whether the model has
 * servers for the current scenario.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project name and the local folder the remote files are downloaded to; unchecking the default
 * options adds the options step.
 */
public class SpecifyLocalPathStep extends BaseStep {
  /**
   * Other steps name this step by its class object, which makes a unique step id.
   */
  public static final Object ID = SpecifyLocalPathStep.class;

  /**
   * Zero rows means any number of rows in one column, with a 4 pixel vertical gap, so the labels
   * and fields stack in the order they are added.
   */
  private final JPanel myContentPane = new JPanel(new GridLayout(0, 1, 0, 4));
  private final JTextField myProjectNameField = new JTextField();
  private final JTextField myLocalPathField = new JTextField();
  /**
   * Starts checked, but doInit replaces this with the model's value.
   */
  private final JCheckBox myUseDefaultOptionsCheckBox = new JCheckBox(WDBundle.message("create.web.project.use.default.options"), true);

  public SpecifyLocalPathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.local.path.step.title"), model);
    myContentPane.add(new JLabel(WDBundle.message("create.web.project.name.label")));
    myContentPane.add(myProjectNameField);
    myContentPane.add(new JLabel(WDBundle.message("create.web.project.local.path.label")));
    myContentPane.add(myLocalPathField);
    myContentPane.add(myUseDefaultOptionsCheckBox);
    // Only the path field is watched, because only its text decides isComplete; edits to the
    // project name fire nothing.
    myLocalPathField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // An unchecked box always leads to the options step, whatever servers exist; a checked box
    // with no servers for the scenario leads to adding one.
    if (!myUseDefaultOptionsCheckBox.isSelected()) return PublishOptionsStep.ID;
    return myModel.getServersForCurrentScenario().isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public Object getPreviousStepId() {
    return ChooseScenarioStep.ID;
  }

  public boolean isComplete() {
    // Blank input such as "   " trims to "" and keeps the step incomplete.
    return StringUtil.isNotEmpty(myLocalPathField.getText().trim());
  }

  @Nullable
  @Override
  protected String validate() {
    // Whether a path is absolute depends on the platform: "/var/site" is absolute on Unix but not
    // on Windows, and a bare "site" is relative on both.
    final String path = myLocalPathField.getText().trim();
    return new File(path).isAbsolute() ? null : WDBundle.message("path.is.not.absolute", path);
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    // Going back skips validation and stores nothing, so bad input never blocks Back and the model
    // keeps its earlier values.
    if (commitType == AbstractWizardStepEx.CommitType.Prev) return;
    final String error = validate();
    if (error != null) {
      throw new CommitStepException(error);
    }
    // The project name is not checked; an empty field stores "" rather than null.
    myModel.localPath = myLocalPathField.getText().trim();
    myModel.projectName = myProjectNameField.getText().trim();
    myModel.setDefaultConfigUsed(myUseDefaultOptionsCheckBox.isSelected());
  }

  @Override
  protected void doInit() {
    // Null model values leave the field text as it is instead of clearing it.
    if (myModel.localPath != null) myLocalPathField.setText(myModel.localPath);
    if (myModel.projectName != null) myProjectNameField.setText(myModel.projectName);
    myUseDefaultOptionsCheckBox.setSelected(myModel.isDefaultConfigUsed());
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myProjectNameField;
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.local.path.step.summary");
  }
}
