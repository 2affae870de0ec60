// Stand-in for the host IDE's Tree: a JTree that paints a status text while it has no rows.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import java.awt.*;

public class Tree extends JTree {
  private final StatusText myEmptyText = new StatusText(this);

  public Tree() {
    this(new DefaultTreeModel(new DefaultMutableTreeNode()));
  }

  public Tree(TreeModel model) {
    super(model);
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getRowCount() == 0) {
      g.setColor(Color.GRAY);
      g.drawString(myEmptyText.getText(), 10, g.getFontMetrics().getAscent() + 10);
    }
  }
}
