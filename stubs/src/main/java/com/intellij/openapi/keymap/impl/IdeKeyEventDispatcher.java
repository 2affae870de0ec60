// Stand-in for the host IDE's IdeKeyEventDispatcher: tells whether a component sits in a modal dialog.
package com.intellij.openapi.keymap.impl;

import javax.swing.*;
import java.awt.*;

public class IdeKeyEventDispatcher {
  public static boolean isModalContext(Component component) {
    Window window = component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
    return window instanceof Dialog && ((Dialog)window).isModal();
  }
}
