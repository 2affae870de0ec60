// Stand-in for the host IDE's TreeSpeedSearch: typing in a tree selects the next visible node whose text starts with what was typed.
package com.intellij.ui;

import javax.swing.*;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class TreeSpeedSearch {
  private String myPrefix = "";
  private long myLastTyped;

  public TreeSpeedSearch(final JTree tree) {
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) return;
        long now = System.currentTimeMillis();
        myPrefix = (now - myLastTyped > 1000 ? "" : myPrefix) + Character.toLowerCase(e.getKeyChar());
        myLastTyped = now;
        for (int row = 0; row < tree.getRowCount(); row++) {
          String text = String.valueOf(tree.getPathForRow(row).getLastPathComponent()).toLowerCase();
          if (text.startsWith(myPrefix)) {
            tree.setSelectionRow(row);
            tree.scrollRowToVisible(row);
            e.consume();
            return;
          }
        }
      }
    });
  }
}
