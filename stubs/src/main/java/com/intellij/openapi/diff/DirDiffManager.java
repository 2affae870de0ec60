// Stand-in for the host IDE's DirDiffManager: shows a folder comparison as a window listing the compared items.
package com.intellij.openapi.diff;

import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diff.impl.dir.DirDiffTableModel;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DirDiffManager {
  @NotNull
  public static DirDiffManager getInstance(@NotNull Project project) {
    return new DirDiffManager();
  }

  /** Only two folders can be compared. */
  public boolean canShow(@Nullable DiffElement first, @Nullable DiffElement second) {
    return first != null && second != null && first.isContainer() && second.isContainer();
  }

  public void showDiff(@NotNull DiffElement source, @NotNull DiffElement target, @NotNull DirDiffSettings settings,
                       @Nullable Runnable onWindowClose) {
    DirDiffTableModel model = new DirDiffTableModel(source, target, settings);
    DefaultActionGroup actions = new DefaultActionGroup();
    for (AnAction action : settings.getExtraActions()) {
      if (action instanceof DirDiffModelHolder) ((DirDiffModelHolder)action).setModel(model);
      actions.add(action);
    }
    JDialog dialog = new JDialog((Frame)null, source.getPresentablePath() + " \u2194 " + target.getPresentablePath(), false);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.add(ActionManager.getInstance().createActionToolbar("DirDiff", actions, true).getComponent(), BorderLayout.NORTH);
    dialog.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    if (onWindowClose != null) {
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          onWindowClose.run();
        }
      });
    }
    model.reloadModel(false);
    dialog.setSize(900, 600);
    dialog.setVisible(true);
  }
}
