// Stand-in for the host IDE's AbstractWizardStepEx: one step of a wizard, naming its neighbours by step id.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardStepEx implements Disposable {
  public enum CommitType {
    Prev, Next, Finish
  }

  private String myTitle;
  private final List<Runnable> myListeners = new ArrayList<>();

  public AbstractWizardStepEx(@Nullable String title) {
    myTitle = title;
  }

  @NotNull
  public abstract Object getStepId();

  @Nullable
  public abstract Object getNextStepId();

  @Nullable
  public abstract Object getPreviousStepId();

  public abstract boolean isComplete();

  public abstract void commit(CommitType commitType) throws CommitStepException;

  public abstract JComponent getComponent();

  @Nullable
  public abstract JComponent getPreferredFocusedComponent();

  /** Called each time the step is shown. */
  public void _init() {
  }

  @Nullable
  public String getHelpId() {
    return null;
  }

  public String getTitle() {
    return myTitle;
  }

  protected void setTitle(String title) {
    myTitle = title;
    fireStateChanged();
  }

  /** Tells the wizard the step's input changed, so it updates its buttons. */
  protected void fireStateChanged() {
    for (Runnable listener : new ArrayList<>(myListeners)) listener.run();
  }

  void addStateListener(Runnable listener) {
    myListeners.add(listener);
  }

  @Override
  public void dispose() {
  }
}
