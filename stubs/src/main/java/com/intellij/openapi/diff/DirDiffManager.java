// Stand-in for the host IDE's DirDiffManager: shows a folder comparison as a window listing the compared items, with buttons
// that copy the selected items to either side or delete them; in unit-test mode it keeps the comparison instead.
package com.intellij.openapi.diff;

import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.impl.dir.DirDiffTableModel;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DirDiffManager {
  private static DirDiffTableModel ourLastShown;

  /** The comparison last shown in unit-test mode. */
  @Nullable
  public static DirDiffTableModel getLastShown() {
    return ourLastShown;
  }

  @NotNull
  public static DirDiffManager getInstance(@NotNull Project project) {
    // This stub makes a new manager on each call; the IDE returns the project's one service
    // instance.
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
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      ourLastShown = model;
      model.reloadModel(false);
      return;
    }
    // This stub always uses a non-modal dialog, whatever the settings; the IDE can show the
    // comparison in a frame instead.
    JDialog dialog = new JDialog((Frame)null, source.getPresentablePath() + " \u2194 " + target.getPresentablePath(), false);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.add(ActionManager.getInstance().createActionToolbar("DirDiff", actions, true).getComponent(), BorderLayout.NORTH);
    JTable table = new JTable(model);
    dialog.add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    String[] names = {"Copy to " + target.getPresentablePath(), "Copy to " + source.getPresentablePath(), "Delete in source", "Delete in target"};
    for (int i = 0; i < names.length; i++) {
      int operation = i;
      JButton button = new JButton(names[i]);
      button.addActionListener(e -> {
        for (int row : table.getSelectedRows()) model.perform(model.getRows().get(row), operation % 2 == 0, operation >= 2);
      });
      buttons.add(button);
    }
    dialog.add(buttons, BorderLayout.SOUTH);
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
