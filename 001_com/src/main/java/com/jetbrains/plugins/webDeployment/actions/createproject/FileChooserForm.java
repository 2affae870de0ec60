/*
 * Pairs a root field that has a browse button with a tree of the folders under that root. In them
 * the user picks a local project root and marks folders with the local ActionTypeDescription
 * kinds. Every root edit swaps in a tree model for the new root and fires stateChanged to the
 * listeners added through addListener; toggling a mark repaints the tree and fires the same event.
 * Marks are kept per VirtualFile in insertion order and outlive root changes, but getActionPaths
 * reports only those under the current root. The renderer shows each folder's own mark, or the
 * recursive mark it inherits, as its icon.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.EventDispatcher;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * A folder tree in which the project root is chosen and folders are marked with the local
 * ActionTypeDescription kinds (test, excluded, resource roots).
 */
public class FileChooserForm implements Disposable {
  private final FileChooserDescriptor myDescriptor;
  private final EventDispatcher<StateChangeListener> myDispatcher = EventDispatcher.create(StateChangeListener.class);
  private final TextFieldWithBrowseButton myRootField = new TextFieldWithBrowseButton();
  /**
   * Starts with a null root, so the tree is empty until the root field names a folder the
   * descriptor accepts.
   */
  private final JTree myTree = new JTree(new FolderTreeModel(null));
  /**
   * Marked folders with their kind; a folder has one kind at most.
   */
  private final Map<VirtualFile, ActionTypeDescription.Local> myMarks = new LinkedHashMap<VirtualFile, ActionTypeDescription.Local>();
  private JPanel myCenterPanel;

  public FileChooserForm(FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    myDescriptor = descriptor;
    myRootField.addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));
    myRootField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        // A fresh model on every edit throws away the cached children, so the tree reflects the
        // folders under the new text. Text naming no accepted folder gives a null root and an
        // empty tree.
        myTree.setModel(new FolderTreeModel(getProjectRoot()));
        myDispatcher.getMulticaster().stateChanged();
      }
    });
    myTree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                    boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        final VirtualFile file = (VirtualFile)value;
        // The root row shows its full presentable path; every other row shows only the folder
        // name.
        setText(file == tree.getModel().getRoot() ? file.getPresentableUrl() : file.getName());
        final ActionTypeDescription.Local mark = getMark(file);
        // Only folders with a mark, their own or inherited, get the kind's icon; the others keep
        // the default icon set by the superclass call.
        if (mark != null) setIcon(mark.closedIcon);
        return this;
      }
    });
    // Setting the text fires the document listener, so the tree is built for the preselected
    // folder. Listeners added after construction do not receive this event.
    if (toSelect != null) myRootField.setText(toSelect.getPresentableUrl());
  }

  /**
   * The kind the folder is marked with, or that of a marked ancestor whose kind covers its subfolders.
   */
  @Nullable
  private ActionTypeDescription.Local getMark(VirtualFile file) {
    final ActionTypeDescription.Local own = myMarks.get(file);
    // A folder's own mark wins over any ancestor's, so a folder inside a recursively marked parent
    // can carry a different kind.
    if (own != null) return own;
    for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) {
      final ActionTypeDescription.Local mark = myMarks.get(parent);
      // Walks up to the file-system root. The first ancestor whose mark is recursive decides;
      // ancestors with a non-recursive mark are passed over.
      if (mark != null && mark.isRecursive) return mark;
    }
    return null;
  }

  @Nullable
  public JComponent createTitlePane() {
    final JPanel pane = new JPanel(new BorderLayout(4, 0));
    final JLabel label = new JLabel(WDBundle.message("create.web.project.root.label"));
    label.setLabelFor(myRootField);
    pane.add(label, BorderLayout.WEST);
    pane.add(myRootField, BorderLayout.CENTER);
    return pane;
  }

  public JComponent createCenterPanel() {
    // Built once and cached, so repeated calls return the same panel instead of duplicating the
    // buttons and the tree.
    if (myCenterPanel == null) {
      final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      for (final ActionTypeDescription.Local description : FileChooserStep.LOCAL_ACTION_TYPE_DESCRIPTIONS) {
        buttons.add(createMarkButton(description, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            toggleMark(description);
          }
        }));
      }
      myCenterPanel = new JPanel(new BorderLayout(0, 4));
      myCenterPanel.add(buttons, BorderLayout.NORTH);
      myCenterPanel.add(new JScrollPane(myTree), BorderLayout.CENTER);
    }
    return myCenterPanel;
  }

  /**
   * A button showing the kind's title, icon, description and key.
   */
  static JButton createMarkButton(ActionTypeDescription description, ActionListener listener) {
    final JButton button = new JButton(description.title, description.closedIcon);
    button.setToolTipText(description.description);
    // The kind's keystroke becomes the button's mnemonic.
    button.setMnemonic(description.keystroke);
    button.addActionListener(listener);
    return button;
  }

  /**
   * Marks the selected folders with the kind, or unmarks those it already marks.
   */
  private void toggleMark(ActionTypeDescription.Local description) {
    final TreePath[] paths = myTree.getSelectionPaths();
    // getSelectionPaths returns null when nothing is selected.
    if (paths == null) return;
    for (TreePath path : paths) {
      final VirtualFile file = (VirtualFile)path.getLastPathComponent();
      // Each selected folder is toggled on its own. A folder already marked with this kind loses
      // the mark, and any other folder gets this kind, replacing a different one. With one marked
      // and one unmarked folder selected, the result swaps which of them is marked.
      if (myMarks.get(file) == description) {
        myMarks.remove(file);
      }
      else {
        myMarks.put(file, description);
      }
    }
    myTree.repaint();
    myDispatcher.getMulticaster().stateChanged();
  }

  public void addListener(StateChangeListener listener) {
    myDispatcher.addListener(listener);
  }

  /**
   * The folder named in the root field, if it is one the descriptor accepts.
   */
  @Nullable
  public VirtualFile getProjectRoot() {
    final String path = myRootField.getText().trim();
    if (path.isEmpty()) return null;
    final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    // Blank text, a path with no file, or a file the descriptor rejects all give null.
    return file != null && myDescriptor.isFileSelectable(file) ? file : null;
  }

  /**
   * Marked folders by ActionTypeDescription key; only those under the project root count.
   */
  public MultiMap<String, VirtualFile> getActionPaths() {
    final MultiMap<String, VirtualFile> result = new MultiMap<String, VirtualFile>();
    final VirtualFile root = getProjectRoot();
    for (Map.Entry<VirtualFile, ActionTypeDescription.Local> entry : myMarks.entrySet()) {
      // With strict set to false the root itself counts as under the root. Marks outside the root
      // stay in myMarks but are left out here, and a null root gives an empty result.
      if (root != null && VfsUtilCore.isAncestor(root, entry.getKey(), false)) result.putValue(entry.getValue().key, entry.getKey());
    }
    return result;
  }

  public JComponent getPreferredFocusedComponent() {
    return myRootField.getTextField();
  }

  public void dispose() {
  }

  public interface StateChangeListener extends EventListener {
    void stateChanged();
  }

  /**
   * The folders under a root, by name; the tree's rows are the VirtualFiles themselves.
   */
  private static class FolderTreeModel implements TreeModel {
    @Nullable private final VirtualFile myRoot;
    private final Map<VirtualFile, List<VirtualFile>> myChildren = new LinkedHashMap<VirtualFile, List<VirtualFile>>();

    FolderTreeModel(@Nullable VirtualFile root) {
      myRoot = root;
    }

    /**
     * Each parent's children are listed once and cached: only directories, sorted with
     * String.compareTo. The sort is case-sensitive, so "Bin" comes before "app".
     */
    private List<VirtualFile> children(Object parent) {
      List<VirtualFile> children = myChildren.get(parent);
      if (children == null) {
        children = new ArrayList<VirtualFile>();
        for (VirtualFile child : ((VirtualFile)parent).getChildren()) {
          if (child.isDirectory()) children.add(child);
        }
        children.sort(new Comparator<VirtualFile>() {
          @Override
          public int compare(VirtualFile o1, VirtualFile o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });
        myChildren.put((VirtualFile)parent, children);
      }
      return children;
    }

    public Object getRoot() {
      return myRoot;
    }

    public Object getChild(Object parent, int index) {
      return children(parent).get(index);
    }

    public int getChildCount(Object parent) {
      return children(parent).size();
    }

    public boolean isLeaf(Object node) {
      // A folder with no subfolders is a leaf even if it holds files, because children lists only
      // directories.
      return children(node).isEmpty();
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
      return children(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }
  }
}
