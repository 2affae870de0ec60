// Stand-in for the host IDE's CommonActionsManager: makes the common tree actions.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager ourInstance = new CommonActionsManager();

  @NotNull
  public static CommonActionsManager getInstance() {
    return ourInstance;
  }

  /** "Collapse All" over {@code expander}; {@code component} is the tree it acts on. */
  @NotNull
  public AnAction createCollapseAllAction(@NotNull TreeExpander expander, JComponent component) {
    // The component is unused here; the IDE binds the shortcut to it.
    return new AnAction("Collapse All", "Collapse all", null) {
      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canCollapse());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        expander.collapseAll();
      }
    };
  }
}
