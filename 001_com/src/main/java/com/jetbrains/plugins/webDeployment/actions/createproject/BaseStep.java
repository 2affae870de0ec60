package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Step of the create-project wizard: its summary line above its own content, all steps sharing one
 * model.
 */
public abstract class BaseStep extends AbstractWizardStepEx {
  /**
   * One model is shared by all steps; each step reads what earlier steps wrote into it.
   */
  protected final CreateProjectModel myModel;
  private final JLabel mySummaryLabel = new JLabel();
  private JPanel myComponent;

  public BaseStep(@Nullable String title, CreateProjectModel model) {
    super(title);
    myModel = model;
  }

  /**
   * The problem with the current input, or null when there is none.
   */
  @Nullable
  protected String validate() {
    return null;
  }

  @Nls
  @NotNull
  protected abstract String getSummaryText();

  /**
   * Called each time the step is shown; the model may have changed since.
   */
  protected abstract void doInit();

  public abstract JComponent getInnerComponent();

  @Override
  public JComponent getComponent() {
    // The panel is built on first use, so getInnerComponent is asked only once.
    if (myComponent == null) {
      myComponent = new JPanel(new BorderLayout(0, 10));
      myComponent.add(mySummaryLabel, BorderLayout.NORTH);
      myComponent.add(getInnerComponent(), BorderLayout.CENTER);
    }
    return myComponent;
  }

  @Override
  public void _init() {
    // The summary is set before doInit, and both run each time the step is shown.
    mySummaryLabel.setText(getSummaryText());
    doInit();
  }

  @Override
  public String getHelpId() {
    return null;
  }
}
