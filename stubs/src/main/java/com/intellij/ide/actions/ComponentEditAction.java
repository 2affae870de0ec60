// Stand-in for the host IDE's Delete, Cut and Paste actions ($Delete, $Cut, $Paste): runs the Swing action of that name of the
// component in the context (a tree's or text field's cut and paste through its TransferHandler).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.event.ActionEvent;

public class ComponentEditAction extends AnAction {
  private final String mySwingName;

  public ComponentEditAction(@NotNull String text, @NotNull String swingName, @NotNull KeyStroke keyStroke) {
    super(text);
    mySwingName = swingName;
    setShortcutSet(new CustomShortcutSet(new Shortcut(keyStroke)));
  }

  @Nullable
  private Action swingAction(AnActionEvent e) {
    Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
    return component instanceof JComponent ? ((JComponent)component).getActionMap().get(mySwingName) : null;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Action action = swingAction(e);
    e.getPresentation().setEnabled(action != null && action.isEnabled());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Action action = swingAction(e);
    if (action != null) action.actionPerformed(new ActionEvent(e.getData(PlatformDataKeys.CONTEXT_COMPONENT), ActionEvent.ACTION_PERFORMED, mySwingName));
  }
}
