// Stand-in for the host IDE's ListCellRendererWrapper: a list cell renderer whose subclass sets text, icon and tool tip per value.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public abstract class ListCellRendererWrapper<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer myRenderer = new DefaultListCellRenderer();
  private String myText;
  private Icon myIcon;
  private String myToolTipText;
  private Color myBackground;

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myText = value == null ? "" : value.toString();
    myIcon = null;
    myToolTipText = null;
    myBackground = null;
    customize(list, value, index, selected, hasFocus);
    myRenderer.getListCellRendererComponent(list, myText, index, selected, hasFocus);
    myRenderer.setIcon(myIcon);
    myRenderer.setToolTipText(myToolTipText);
    if (myBackground != null && !selected) myRenderer.setBackground(myBackground);
    return myRenderer;
  }

  public void setText(String text) {
    myText = text;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public void setBackground(Color background) {
    myBackground = background;
  }

  public void setToolTipText(String toolTipText) {
    myToolTipText = toolTipText;
  }
}
