/*
 * Offers one radio button per Scenario and writes the selected one into the shared model whenever
 * a button is pressed, and again on commit. The model starts at NoServer when the step is built.
 * doInit reselects the button for the model's scenario, so returning to this step shows the
 * earlier choice. The selection decides the next step: a file chooser for NoServer or LocalServer,
 * otherwise SpecifyLocalPathStep.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * First step: where the project files are, which decides the steps that follow.
 */
public class ChooseScenarioStep extends BaseStep {
  public static final Object ID = ChooseScenarioStep.class;

  private final JPanel myContentPane = new JPanel();
  /**
   * EnumMap keeps the buttons in Scenario declaration order, so getSelectedScenario checks them in
   * the order they are shown.
   */
  private final Map<Scenario, JRadioButton> myButtons = new EnumMap<Scenario, JRadioButton>(Scenario.class);

  public ChooseScenarioStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.choose.scenario.step.title"), model);
    myContentPane.setLayout(new BoxLayout(myContentPane, BoxLayout.Y_AXIS));
    final ButtonGroup group = new ButtonGroup();
    final ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        myModel.scenario = getSelectedScenario();
        // The wizard is notified at once because the next step, and the paths of later steps,
        // depend on the scenario.
        fireStateChanged();
      }
    };
    for (Scenario scenario : Scenario.values()) {
      // The label key is built from the constant's name, so each Scenario constant needs a
      // matching message.
      final JRadioButton button = new JRadioButton(WDBundle.message("create.web.project.scenario." + scenario.name()));
      button.addActionListener(listener);
      group.add(button);
      myContentPane.add(button);
      myButtons.put(scenario, button);
    }
    myButtons.get(Scenario.NoServer).setSelected(true);
    // The button and the model start out in agreement, so the first doInit, which selects the
    // model's button, keeps NoServer selected.
    myModel.scenario = Scenario.NoServer;
  }

  private Scenario getSelectedScenario() {
    for (Map.Entry<Scenario, JRadioButton> entry : myButtons.entrySet()) {
      if (entry.getValue().isSelected()) return entry.getKey();
    }
    // Falls back to NoServer when no button is selected, the same default the constructor chooses.
    return Scenario.NoServer;
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // Reads the buttons rather than the model; the action listener keeps the two equal.
    switch (getSelectedScenario()) {
      case NoServer:
        return FileChooserStep.ID_NO_SERVER;
      case LocalServer:
        return FileChooserStep.ID_LOCAL_SERVER;
      default:
        return SpecifyLocalPathStep.ID;
    }
  }

  public Object getPreviousStepId() {
    return null;
  }

  public boolean isComplete() {
    return true;
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    myModel.scenario = getSelectedScenario();
  }

  @Override
  protected void doInit() {
    myButtons.get(myModel.scenario).setSelected(true);
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myButtons.get(getSelectedScenario());
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.choose.scenario.step.summary");
  }
}
