// Stand-in for the host IDE's ConsoleViewContentType: the kind of a line printed to a console (normal, error, system).
package com.intellij.execution.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.*;

/**
 * Fixed colours given as SimpleTextAttributes; IntelliJ reads colours from the colour scheme as
 * TextAttributes.
 */
public class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", null);
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", Color.RED);
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", Color.GRAY);

  private final String myName;
  private final SimpleTextAttributes myAttributes;

  private ConsoleViewContentType(String name, Color foreground) {
    myName = name;
    myAttributes = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, foreground);
  }

  public SimpleTextAttributes getAttributes() {
    return myAttributes;
  }

  @Override
  public String toString() {
    return myName;
  }
}
