// Stand-in for the host IDE's StatusText: the text a component paints while it has nothing to show.
package com.intellij.util.ui;

import javax.swing.*;

public class StatusText {
  private final JComponent myOwner;
  private String myText = "";

  public StatusText(JComponent owner) {
    myOwner = owner;
  }

  public StatusText setText(String text) {
    myText = text;
    myOwner.repaint();
    return this;
  }

  public String getText() {
    return myText;
  }
}
