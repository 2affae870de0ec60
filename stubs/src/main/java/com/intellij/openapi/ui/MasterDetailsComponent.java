// Stand-in for the host IDE's MasterDetailsComponent: a tree of named configurables on the left, the selected one's form on the right.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.*;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MasterDetailsComponent implements Configurable {
  /** A tree node holding one configurable; the root holds none. */
  public static class MyNode extends DefaultMutableTreeNode {
    private boolean myDisplayInBold;

    public MyNode(@Nullable NamedConfigurable configurable) {
      super(configurable);
    }

    public NamedConfigurable getConfigurable() {
      return (NamedConfigurable)getUserObject();
    }

    public void setDisplayInBold(boolean displayInBold) {
      myDisplayInBold = displayInBold;
    }

    public boolean isDisplayInBold() {
      return myDisplayInBold;
    }

    public String getDisplayName() {
      return getConfigurable() == null ? "" : getConfigurable().getDisplayName();
    }
  }

  protected final MyNode myRoot = new MyNode(null);
  protected final Tree myTree = new Tree(new DefaultTreeModel(myRoot));
  /** Repaints the tree after names or styles changed. */
  protected final Runnable TREE_UPDATER = () -> {
    for (int i = 0; i < myRoot.getChildCount(); i++) ((DefaultTreeModel)myTree.getModel()).nodeChanged(myRoot.getChildAt(i));
  };

  private final JPanel myDetails = new JPanel(new BorderLayout());
  private JComponent myToolbar;
  private JSplitPane myWholePanel;
  private boolean myShowIcons;

  protected MasterDetailsComponent() {
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(false);
    myTree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                    boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof MyNode && ((MyNode)value).getConfigurable() != null) {
          MyNode node = (MyNode)value;
          setText(node.getDisplayName());
          setFont(getFont().deriveFont(node.isDisplayInBold() ? Font.BOLD : Font.PLAIN));
          setIcon(myShowIcons ? node.getConfigurable().getIcon(expanded) : null);
        }
        return this;
      }
    });
    myTree.addTreeSelectionListener(e -> updateSelection(getSelectedConfigurable()));
  }

  public Tree getTree() {
    return myTree;
  }

  public void setShowIcons(boolean showIcons) {
    myShowIcons = showIcons;
  }

  public JComponent getToolbar() {
    return myToolbar;
  }

  @Nullable
  protected ArrayList<AnAction> createActions(boolean fromPopup) {
    return null;
  }

  @Nullable
  protected String getEmptySelectionString() {
    return null;
  }

  protected Comparator<MyNode> getNodeComparator() {
    return (o1, o2) -> o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
  }

  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      DefaultActionGroup group = new DefaultActionGroup();
      List<AnAction> actions = createActions(false);
      if (actions != null) {
        for (AnAction action : actions) group.add(action);
      }
      myToolbar = ActionManager.getInstance().createActionToolbar("MasterDetails", group, true).getComponent();
      JPanel left = new JPanel(new BorderLayout());
      left.add(myToolbar, BorderLayout.NORTH);
      left.add(new JScrollPane(myTree), BorderLayout.CENTER);
      myWholePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, myDetails);
      myWholePanel.setDividerLocation(200);
      updateSelection(getSelectedConfigurable());
    }
    return myWholePanel;
  }

  @Nullable
  private NamedConfigurable getSelectedConfigurable() {
    TreePath path = myTree.getSelectionPath();
    return path == null ? null : ((MyNode)path.getLastPathComponent()).getConfigurable();
  }

  @Nullable
  protected Object getSelectedObject() {
    NamedConfigurable configurable = getSelectedConfigurable();
    return configurable == null ? null : configurable.getEditableObject();
  }

  /** Shows the form of the given configurable, or the empty-selection text. */
  protected void updateSelection(@Nullable NamedConfigurable configurable) {
    myDetails.removeAll();
    JComponent component = configurable == null ? null : configurable.createComponent();
    if (component != null) {
      myDetails.add(component, BorderLayout.CENTER);
    }
    else {
      String text = getEmptySelectionString();
      myDetails.add(new JLabel(text == null ? "" : text, SwingConstants.CENTER), BorderLayout.CENTER);
    }
    myDetails.revalidate();
    myDetails.repaint();
  }

  /** Adds the node to the parent in getNodeComparator's order. */
  protected void addNode(MyNode nodeToAdd, MyNode parent) {
    parent.add(nodeToAdd);
    List<MyNode> children = new ArrayList<>();
    for (int i = 0; i < parent.getChildCount(); i++) children.add((MyNode)parent.getChildAt(i));
    Collections.sort(children, getNodeComparator());
    parent.removeAllChildren();
    for (MyNode child : children) parent.add(child);
    ((DefaultTreeModel)myTree.getModel()).nodeStructureChanged(parent);
  }

  protected void removeNode(MyNode node) {
    ((DefaultTreeModel)myTree.getModel()).removeNodeFromParent(node);
  }

  /** The node holding the object itself or, failing that, an object equal to it. */
  @Nullable
  protected static MyNode findNodeByObject(TreeNode root, Object editableObject) {
    MyNode found = findNode(root, editableObject, true);
    return found != null ? found : findNode(root, editableObject, false);
  }

  @Nullable
  private static MyNode findNode(TreeNode root, Object editableObject, boolean identical) {
    for (int i = 0; i < root.getChildCount(); i++) {
      MyNode child = (MyNode)root.getChildAt(i);
      Object object = child.getConfigurable() != null ? child.getConfigurable().getEditableObject() : null;
      if (object != null && (identical ? object == editableObject : object.equals(editableObject))) return child;
      MyNode found = findNode(child, editableObject, identical);
      if (found != null) return found;
    }
    return null;
  }

  protected void selectNodeInTree(Object editableObject) {
    MyNode node = findNodeByObject(myRoot, editableObject);
    if (node != null) {
      TreePath path = new TreePath(node.getPath());
      myTree.setSelectionPath(path);
      myTree.scrollPathToVisible(path);
    }
  }

  @Override
  public boolean isModified() {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      if (((MyNode)myRoot.getChildAt(i)).getConfigurable().isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      NamedConfigurable configurable = ((MyNode)myRoot.getChildAt(i)).getConfigurable();
      if (configurable.isModified()) configurable.apply();
    }
  }

  @Override
  public void reset() {
    myRoot.removeAllChildren();
    ((DefaultTreeModel)myTree.getModel()).reload();
    updateSelection(null);
  }

  @Override
  public void disposeUIResources() {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      ((MyNode)myRoot.getChildAt(i)).getConfigurable().disposeUIResources();
    }
    myRoot.removeAllChildren();
    myWholePanel = null;
    myDetails.removeAll();
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }
}
