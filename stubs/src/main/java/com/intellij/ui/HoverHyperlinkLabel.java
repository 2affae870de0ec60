// Stand-in for the host IDE's HoverHyperlinkLabel: a label whose text is a link; clicks reach HyperlinkListeners.
package com.intellij.ui;

import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HoverHyperlinkLabel extends JLabel {
  private String myOriginalText;

  public HoverHyperlinkLabel(String text) {
    setForeground(Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setText(text);
  }

  @Override
  public void setText(String text) {
    myOriginalText = text;
    super.setText(text);
  }

  public String getOriginalText() {
    return myOriginalText;
  }

  /**
   * Only clicks are handled here, while the IDE's label also underlines its text while the mouse
   * hovers over it.
   */
  public void addHyperlinkListener(final HyperlinkListener listener) {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        listener.hyperlinkUpdate(new HyperlinkEvent(HoverHyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null, myOriginalText));
      }
    });
  }
}
