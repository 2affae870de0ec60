// Stand-in for the host IDE's HyperlinkLabel: a link-styled label that reports clicks to HyperlinkListeners.
package com.intellij.ui;

import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HyperlinkLabel extends JLabel {
  public HyperlinkLabel() {
    setForeground(Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public void setHyperlinkText(String text) {
    setText("<html><u>" + text + "</u></html>");
  }

  public void addHyperlinkListener(final HyperlinkListener listener) {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        listener.hyperlinkUpdate(new HyperlinkEvent(HyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null, getText()));
      }
    });
  }
}
