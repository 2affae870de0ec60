// Stand-in for the host IDE's AbstractWizardEx: a modal dialog that walks through steps with Back/Next/Finish/Cancel.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardEx extends DialogWrapper {
  private final String myTitle;
  private final List<AbstractWizardStepEx> mySteps;
  private final JPanel myStepPanel = new JPanel(new CardLayout());
  private final JLabel myStepTitle = new JLabel();
  private int myCurrentStep;

  private final Action myPreviousAction = new AbstractAction("< Back") {
    @Override
    public void actionPerformed(ActionEvent e) {
      move(AbstractWizardStepEx.CommitType.Prev, getCurrentStepObject().getPreviousStepId());
    }
  };
  private final Action myNextAction = new AbstractAction("Next >") {
    @Override
    public void actionPerformed(ActionEvent e) {
      move(AbstractWizardStepEx.CommitType.Next, getCurrentStepObject().getNextStepId());
    }
  };

  public AbstractWizardEx(String title, @Nullable Project project, List<? extends AbstractWizardStepEx> steps) {
    super(project, true);
    myTitle = title;
    mySteps = new ArrayList<>(steps);
    for (int i = 0; i < mySteps.size(); i++) {
      AbstractWizardStepEx step = mySteps.get(i);
      step.addStateListener(this::updateButtons);
      myStepPanel.add(step.getComponent(), String.valueOf(i));
    }
    getOKAction().putValue(Action.NAME, "Finish");
    init();
    showStep(0);
  }

  public AbstractWizardStepEx getCurrentStepObject() {
    return mySteps.get(myCurrentStep);
  }

  /** Finish is enabled while this holds. */
  protected boolean canFinish() {
    return getCurrentStepObject().isComplete();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 10));
    myStepTitle.setFont(myStepTitle.getFont().deriveFont(Font.BOLD));
    panel.add(myStepTitle, BorderLayout.NORTH);
    panel.add(myStepPanel, BorderLayout.CENTER);
    return panel;
  }

  @NotNull
  @Override
  protected Action[] createActions() {
    return new Action[]{myPreviousAction, myNextAction, getOKAction(), getCancelAction()};
  }

  private void showStep(int index) {
    myCurrentStep = index;
    AbstractWizardStepEx step = getCurrentStepObject();
    step._init();
    ((CardLayout)myStepPanel.getLayout()).show(myStepPanel, String.valueOf(index));
    JComponent focused = step.getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    updateButtons();
  }

  private void updateButtons() {
    AbstractWizardStepEx step = getCurrentStepObject();
    setTitle(step.getTitle() == null ? myTitle : myTitle + " - " + step.getTitle());
    myStepTitle.setText(step.getTitle());
    myPreviousAction.setEnabled(step.getPreviousStepId() != null);
    myNextAction.setEnabled(step.isComplete() && step.getNextStepId() != null);
    getOKAction().setEnabled(canFinish());
  }

  private boolean commit(AbstractWizardStepEx.CommitType type) {
    try {
      getCurrentStepObject().commit(type);
      return true;
    }
    catch (CommitStepCancelledException e) {
      return false;
    }
    catch (CommitStepException e) {
      Messages.showErrorDialog(myStepPanel, e.getMessage(), myTitle);
      return false;
    }
  }

  private void move(AbstractWizardStepEx.CommitType type, @Nullable Object stepId) {
    if (stepId == null || !commit(type)) return;
    for (int i = 0; i < mySteps.size(); i++) {
      if (stepId.equals(mySteps.get(i).getStepId())) {
        showStep(i);
        return;
      }
    }
    throw new IllegalStateException("No wizard step with id " + stepId);
  }

  @Override
  protected void doOKAction() {
    if (commit(AbstractWizardStepEx.CommitType.Finish)) super.doOKAction();
  }

  @Override
  protected void dispose() {
    super.dispose();
    for (AbstractWizardStepEx step : mySteps) Disposer.dispose(step);
  }
}
