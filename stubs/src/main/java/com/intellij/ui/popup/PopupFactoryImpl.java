// Stand-in for the host IDE's PopupFactoryImpl: makes balloons, each an undecorated window with an HTML message.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.HyperlinkListener;
import java.awt.*;

public class PopupFactoryImpl {
  private static final PopupFactoryImpl ourInstance = new PopupFactoryImpl();

  public static PopupFactoryImpl getInstance() {
    return ourInstance;
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(final String htmlContent, final MessageType messageType,
                                                     @Nullable final HyperlinkListener listener) {
    return new BalloonBuilder() {
      @Override
      public BalloonBuilder setShowCallout(boolean showCallout) {
        // The flag is ignored in this stub, while the IDE's balloon draws a pointer toward its
        // target unless told not to.
        return this;
      }

      @Override
      public Balloon createBalloon() {
        return new Balloon() {
          private JWindow myWindow;

          @Override
          public void show(RelativePoint target, Position position) {
            JEditorPane text = new JEditorPane("text/html", "<html>" + htmlContent + "</html>");
            text.setEditable(false);
            // The message type only becomes a tool tip here, whereas the IDE's balloons take their
            // fill and border colours from it.
            text.setToolTipText(messageType.toString());
            if (listener != null) text.addHyperlinkListener(listener);
            text.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            myWindow = new JWindow();
            myWindow.getContentPane().add(text);
            myWindow.pack();
            Point point = target.getScreenPoint();
            myWindow.setLocation(point.x - myWindow.getWidth(), position == Position.above ? point.y - myWindow.getHeight() : point.y);
            myWindow.setVisible(true);
          }

          @Override
          public void dispose() {
            if (myWindow != null) myWindow.dispose();
          }
        };
      }
    };
  }
}
