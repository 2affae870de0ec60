// Stand-in for the host IDE's TreeExpander: expands and collapses a tree for the expand/collapse-all actions.
package com.intellij.ide;

public interface TreeExpander {
  void expandAll();

  boolean canExpand();

  void collapseAll();

  boolean canCollapse();
}
