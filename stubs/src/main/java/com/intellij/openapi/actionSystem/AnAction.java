// Stand-in for the host IDE's AnAction: a user command with a template presentation and shortcuts.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

public abstract class AnAction {
  private Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() {
  }

  public AnAction(@Nullable String text) {
    this(text, null, null);
  }

  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public void update(@NotNull AnActionEvent e) {
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  @NotNull
  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  @NotNull
  public final ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) {
    myShortcutSet = shortcutSet;
  }

  /** Takes over the presentation and shortcuts of {@code source}. */
  public final void copyFrom(@NotNull AnAction source) {
    myTemplatePresentation = source.getTemplatePresentation().clone();
    myShortcutSet = source.getShortcutSet();
  }

  /** Binds the shortcuts to this action while the focus is inside {@code component}. */
  public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @NotNull JComponent component) {
    myShortcutSet = shortcutSet;
    // The shortcuts are bound through the component's Swing input and action maps here, while the
    // IDE keeps the action in a client property of the component and its own keyboard dispatcher
    // finds it there.
    InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    for (Shortcut shortcut : shortcutSet.getShortcuts()) {
      inputMap.put(shortcut.getKeyStroke(), this);
    }
    component.getActionMap().put(this, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        InputEvent keyEvent = EventQueue.getCurrentEvent() instanceof InputEvent input ? input : null;
        ActionManager.getInstance().performAction(AnAction.this, DataManager.getInstance().getDataContext(component), "keyboard shortcut", keyEvent);
      }
    });
  }

  public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @NotNull JComponent component,
                                              @NotNull Disposable parentDisposable) {
    registerCustomShortcutSet(shortcutSet, component);
    Disposer.register(parentDisposable, () -> unregisterCustomShortcutSet(component));
  }

  private void unregisterCustomShortcutSet(@NotNull JComponent component) {
    InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    for (Shortcut shortcut : myShortcutSet.getShortcuts()) {
      inputMap.remove(shortcut.getKeyStroke());
    }
    component.getActionMap().remove(this);
  }

  @Override
  public String toString() {
    return String.valueOf(myTemplatePresentation.getText());
  }
}
