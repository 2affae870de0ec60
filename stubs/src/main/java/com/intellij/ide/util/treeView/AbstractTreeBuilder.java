// Stand-in for the host IDE's AbstractTreeBuilder: fills a JTree from an AbstractTreeStructure, loading children when a node expands.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.*;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AbstractTreeBuilder implements Disposable {
  private static final Map<JTree, AbstractTreeBuilder> ourBuilders = Collections.synchronizedMap(new WeakHashMap<>());
  private static final String LOADING = "loading...";

  private final JTree myTree;
  private final DefaultTreeModel myModel;
  private final AbstractTreeStructure myStructure;
  private final Comparator<NodeDescriptor> myComparator;
  private final AbstractTreeUpdater myUpdater = new AbstractTreeUpdater(this);
  /** Nodes whose children are loaded (event thread only). */
  private final Set<DefaultMutableTreeNode> myLoaded = Collections.newSetFromMap(new WeakHashMap<>());
  /** Elements to expand or select again once their nodes are rebuilt (event thread only). */
  private final Set<Object> myToExpand = new HashSet<>();
  private final Set<Object> myToSelect = new HashSet<>();
  /** Nodes whose children are being loaded, with what runs once they are (event thread only). */
  private final Map<DefaultMutableTreeNode, List<Runnable>> myLoading = new HashMap<>();
  private volatile boolean myDisposed;

  public AbstractTreeBuilder(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure,
                             @Nullable Comparator<NodeDescriptor> comparator) {
    myTree = tree;
    myModel = treeModel;
    myStructure = treeStructure;
    myComparator = comparator;
    ourBuilders.put(tree, this);
    tree.setCellRenderer(new Renderer());
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      @Override
      public void treeWillExpand(TreeExpansionEvent event) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
        if (!isDisposed() && !myLoaded.contains(node)) loadChildren(node, null);
      }

      @Override
      public void treeWillCollapse(TreeExpansionEvent event) {
      }
    });
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
    NodeDescriptor rootDescriptor = treeStructure.createDescriptor(treeStructure.getRootElement(), null);
    rootDescriptor.update();
    root.setUserObject(rootDescriptor);
    root.removeAllChildren();
    root.add(new DefaultMutableTreeNode(LOADING));
    treeModel.nodeStructureChanged(root);
    if (isAutoExpandNode(rootDescriptor)) loadChildren(root, () -> tree.expandPath(new TreePath(root)));
  }

  @Nullable
  public static AbstractTreeBuilder getBuilderFor(JTree tree) {
    return ourBuilders.get(tree);
  }

  public AbstractTreeStructure getTreeStructure() {
    return myStructure;
  }

  public AbstractTreeUpdater getUpdater() {
    return myUpdater;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    ourBuilders.remove(myTree);
  }

  /** Runs the loading of children; called on a pooled thread for structures that build children in the background. */
  protected void runBackgroundLoading(@NotNull Runnable runnable) {
    // The runnable runs without a read action here, while the IDE's builder runs background
    // loading inside one.
    runnable.run();
  }

  protected boolean isAutoExpandNode(NodeDescriptor nodeDescriptor) {
    return nodeDescriptor.getParentDescriptor() == null;
  }

  protected boolean isAlwaysShowPlus(NodeDescriptor descriptor) {
    return false;
  }

  private void loadChildren(final DefaultMutableTreeNode node, @Nullable final Runnable onDone) {
    List<Runnable> waiting = myLoading.get(node);
    if (waiting != null) {
      if (onDone != null) waiting.add(onDone);
      return;
    }
    myLoading.put(node, waiting = new ArrayList<>());
    if (onDone != null) waiting.add(onDone);
    final NodeDescriptor descriptor = (NodeDescriptor)node.getUserObject();
    final Object element = descriptor.getElement();
    Runnable load = () -> {
      if (isDisposed()) return;
      List<NodeDescriptor> children = new ArrayList<>();
      for (Object child : myStructure.getChildElements(element)) {
        NodeDescriptor childDescriptor = myStructure.createDescriptor(child, descriptor);
        childDescriptor.update();
        children.add(childDescriptor);
      }
      if (myComparator != null) children.sort(myComparator);
      SwingUtilities.invokeLater(() -> setChildren(node, children));
    };
    if (myStructure.isToBuildChildrenInBackground(element)) {
      ApplicationManager.getApplication().executeOnPooledThread(() -> runBackgroundLoading(load));
    }
    else {
      load.run();
    }
  }

  private void setChildren(DefaultMutableTreeNode node, List<NodeDescriptor> children) {
    List<Runnable> onDone = myLoading.remove(node);
    if (isDisposed()) return;
    node.removeAllChildren();
    List<DefaultMutableTreeNode> toExpand = new ArrayList<>();
    List<DefaultMutableTreeNode> toSelect = new ArrayList<>();
    for (NodeDescriptor descriptor : children) {
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(descriptor);
      if (isAlwaysShowPlus(descriptor) || !myStructure.isAlwaysLeaf(descriptor.getElement())) {
        child.add(new DefaultMutableTreeNode(LOADING));
        if (myToExpand.remove(descriptor.getElement()) || isAutoExpandNode(descriptor)) toExpand.add(child);
      }
      if (myToSelect.remove(descriptor.getElement())) toSelect.add(child);
      node.add(child);
    }
    myLoaded.add(node);
    myModel.nodeStructureChanged(node);
    for (DefaultMutableTreeNode child : toExpand) myTree.expandPath(new TreePath(child.getPath()));
    for (DefaultMutableTreeNode child : toSelect) myTree.addSelectionPath(new TreePath(child.getPath()));
    for (Runnable each : onDone) each.run();
  }

  /** The elements of the selected nodes. */
  public Set<Object> getSelectedElements() {
    Set<Object> result = new LinkedHashSet<>();
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (userObject instanceof NodeDescriptor) result.add(((NodeDescriptor)userObject).getElement());
      }
    }
    return result;
  }

  public void queueUpdate() {
    queueUpdateFrom(myStructure.getRootElement(), true);
  }

  /** Rebuilds the children of the element's node, keeping what was expanded and selected under it. */
  public ActionCallback queueUpdateFrom(final Object element, boolean forceResort) {
    final ActionCallback callback = new ActionCallback();
    SwingUtilities.invokeLater(() -> {
      DefaultMutableTreeNode node = isDisposed() ? null : findNodeByElement(element);
      if (node == null || !myLoaded.contains(node)) {
        callback.setDone();
        return;
      }
      Enumeration<?> nodes = node.breadthFirstEnumeration();
      while (nodes.hasMoreElements()) {
        DefaultMutableTreeNode each = (DefaultMutableTreeNode)nodes.nextElement();
        if (!(each.getUserObject() instanceof NodeDescriptor) || each == node) continue;
        TreePath path = new TreePath(each.getPath());
        Object eachElement = ((NodeDescriptor)each.getUserObject()).getElement();
        if (myTree.isExpanded(path)) myToExpand.add(eachElement);
        if (myTree.isPathSelected(path)) myToSelect.add(eachElement);
      }
      ((NodeDescriptor)node.getUserObject()).update();
      myModel.nodeChanged(node);
      loadChildren(node, callback::setDone);
    });
    return callback;
  }

  @Nullable
  public DefaultMutableTreeNode findNodeByElement(Object element) {
    Enumeration<?> nodes = ((DefaultMutableTreeNode)myModel.getRoot()).breadthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      if (node.getUserObject() instanceof NodeDescriptor && ((NodeDescriptor)node.getUserObject()).getElement().equals(element)) {
        return node;
      }
    }
    return null;
  }

  /** Loads and expands the element's ancestors as needed, then selects its node. */
  public void select(Object element) {
    final List<Object> chain = new ArrayList<>();
    for (Object each = element; each != null; each = myStructure.getParentElement(each)) chain.add(0, each);
    SwingUtilities.invokeLater(() -> selectChain(chain, 0));
  }

  private void selectChain(final List<Object> chain, final int index) {
    DefaultMutableTreeNode node = isDisposed() ? null : findNodeByElement(chain.get(index));
    if (node == null) return;
    final TreePath path = new TreePath(node.getPath());
    if (index == chain.size() - 1) {
      myTree.setSelectionPath(path);
      myTree.scrollPathToVisible(path);
    }
    else if (myLoaded.contains(node)) {
      myTree.expandPath(path);
      selectChain(chain, index + 1);
    }
    else {
      loadChildren(node, () -> {
        myTree.expandPath(path);
        selectChain(chain, index + 1);
      });
    }
  }

  void updatePresentation(final DefaultMutableTreeNode subtreeRoot) {
    SwingUtilities.invokeLater(() -> {
      Enumeration<?> nodes = subtreeRoot.breadthFirstEnumeration();
      while (nodes.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
        if (node.getUserObject() instanceof NodeDescriptor) {
          ((NodeDescriptor)node.getUserObject()).update();
          myModel.nodeChanged(node);
        }
      }
    });
  }

  private static class Renderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : null;
      if (userObject instanceof SimpleNode) {
        PresentationData presentation = ((SimpleNode)userObject).getPresentation();
        StringBuilder html = new StringBuilder("<html><nobr>");
        for (PresentationData.Fragment fragment : presentation.getColoredText()) {
          Color fg = presentation.getForcedTextForeground() != null ? presentation.getForcedTextForeground() : fragment.attributes.getFgColor();
          Color bg = fragment.attributes.getBgColor();
          html.append("<span style='");
          if (fg != null && !selected) html.append(String.format("color:#%06x;", fg.getRGB() & 0xFFFFFF));
          if (bg != null) html.append(String.format("background-color:#%06x;", bg.getRGB() & 0xFFFFFF));
          if ((fragment.attributes.getStyle() & SimpleTextAttributes.STYLE_STRIKEOUT) != 0) html.append("text-decoration:line-through;");
          html.append("'>").append(fragment.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</span>");
        }
        setText(html.append("</nobr></html>").toString());
        setIcon(presentation.getIcon());
      }
      return this;
    }
  }
}
