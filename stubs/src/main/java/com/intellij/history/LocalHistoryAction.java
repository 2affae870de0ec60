// Stand-in for the host IDE's LocalHistoryAction: a group of changes that ends with finish().
package com.intellij.history;

public interface LocalHistoryAction {
  void finish();
}
