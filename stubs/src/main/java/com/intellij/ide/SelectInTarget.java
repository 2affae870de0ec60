// Stand-in for the host IDE's SelectInTarget: a view that can show a file ("Select In"), registered as an extension.
package com.intellij.ide;

public interface SelectInTarget {
  boolean canSelect(SelectInContext context);

  void selectIn(SelectInContext context, boolean requestFocus);

  String getToolWindowId();

  String getMinorViewId();

  float getWeight();
}
