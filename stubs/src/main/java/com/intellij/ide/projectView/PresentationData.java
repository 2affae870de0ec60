// Stand-in for the host IDE's PresentationData: the icon and coloured text fragments a tree node shows.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class PresentationData {
  /** One piece of text with its attributes. */
  public static final class Fragment {
    public final String text;
    public final SimpleTextAttributes attributes;

    Fragment(String text, SimpleTextAttributes attributes) {
      this.text = text;
      this.attributes = attributes;
    }
  }

  private final List<Fragment> myFragments = new ArrayList<>();
  private Icon myIcon;
  private Color myForcedTextForeground;

  public void addText(String text, SimpleTextAttributes attributes) {
    myFragments.add(new Fragment(text, attributes));
  }

  /**
   * In the IDE this list holds PresentableNodeDescriptor.ColoredFragment objects; this stub uses
   * its own Fragment type.
   */
  public List<Fragment> getColoredText() {
    return myFragments;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  @Nullable
  public Color getForcedTextForeground() {
    return myForcedTextForeground;
  }

  public void setForcedTextForeground(@Nullable Color color) {
    myForcedTextForeground = color;
  }
}
