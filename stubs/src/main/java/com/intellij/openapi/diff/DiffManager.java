// Stand-in for the host IDE's (old API) DiffManager: its diff tool shows the contents side by side in a modal dialog; a
// merge shows left, editable result and right, with the request's own buttons. In unit-test mode a diff is kept, not shown.
package com.intellij.openapi.diff;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.impl.mergeTool.MergeRequestImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class DiffManager {
  private static final DiffManager ourInstance = new DiffManager();
  private static final List<DiffRequest> ourShownInTests = new ArrayList<>();

  @NotNull
  public static DiffManager getInstance() {
    return ourInstance;
  }

  /** The diff requests shown in unit-test mode, oldest first. */
  @NotNull
  public static List<DiffRequest> getShownInTests() {
    return ourShownInTests;
  }

  @NotNull
  public DiffTool getDiffTool() {
    return new DiffTool() {
      @Override
      public boolean canShow(@NotNull DiffRequest request) {
        for (DiffContent content : request.getContents()) {
          if (content == null) return false;
        }
        return true;
      }

      @Override
      public void show(@NotNull DiffRequest request) {
        DiffContent[] contents = request.getContents();
        boolean merge = request instanceof MergeRequestImpl;
        if (!merge && ApplicationManager.getApplication().isUnitTestMode()) {
          ourShownInTests.add(request);
          return;
        }
        List<JComponent> panes = new ArrayList<>();
        for (int i = 0; i < contents.length; i++) {
          panes.add(createPane(request.getContentTitles()[i], contents[i].getDocument(), !(merge && i == 1)));
        }
        DiffDialog dialog = new DiffDialog(request.getWindowTitle(), panes, merge ? (MergeRequestImpl)request : null);
        dialog.show();
        if (merge) ((MergeRequestImpl)request).setResult(dialog.getExitCode());
      }
    };
  }

  /** A titled text view of {@code document} ("Binary content" when there is none). */
  @NotNull
  public static JComponent createPane(@Nullable String title, @Nullable Document document, boolean readOnly) {
    JPanel pane = new JPanel(new BorderLayout());
    pane.add(new JLabel(title == null ? "" : title), BorderLayout.NORTH);
    if (document == null) {
      pane.add(new JLabel("Binary content"), BorderLayout.CENTER);
    }
    else {
      Editor editor = readOnly ? EditorFactory.getInstance().createViewer(document, null) : EditorFactory.getInstance().createEditor(document, null);
      pane.add(editor.getComponent(), BorderLayout.CENTER);
    }
    pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    return pane;
  }

  /** Modal dialog showing panes side by side. */
  public static class DiffDialog extends DialogWrapper {
    private final List<JComponent> myPanes;
    private final MergeRequestImpl myMerge;

    public DiffDialog(@Nullable String title, @NotNull List<JComponent> panes, @Nullable MergeRequestImpl merge) {
      super((com.intellij.openapi.project.Project)null, true);
      myPanes = panes;
      myMerge = merge;
      setTitle(title);
      setSize(1000, 600);
      init();
    }

    /** Puts the text of one side of the merge (0 left, 2 right) into its result, as copying that side over would. */
    public void takeSide(int side) {
      myMerge.getContents()[1].getDocument().setText(myMerge.getContents()[side].getDocument().getText());
    }

    @Override
    protected JComponent createCenterPanel() {
      JPanel panel = new JPanel(new GridLayout(1, myPanes.size(), 4, 0));
      myPanes.forEach(panel::add);
      return panel;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
      if (myMerge == null) return new Action[]{getCancelAction()};
      List<Action> actions = new ArrayList<>();
      for (ActionButtonPresentation button : myMerge.getButtons()) {
        actions.add(new AbstractAction(button.getName()) {
          @Override
          public void actionPerformed(ActionEvent e) {
            button.run(DiffDialog.this);
          }
        });
      }
      return actions.toArray(new Action[0]);
    }
  }
}
