// Stand-in for the host IDE's DirDiffModelHolder: an extra action of a folder comparison that is given its model.
package com.intellij.ide.diff;

public interface DirDiffModelHolder {
  void setModel(DirDiffModel model);
}
