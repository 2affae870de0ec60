// Stand-in for the host IDE's AllIcons: the named platform icons, all blank 16x16 images.
package com.intellij.icons;

import javax.swing.*;
import java.awt.image.BufferedImage;

public class AllIcons {
  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static class Actions {
    public static final Icon Diff = blank();
    public static final Icon Refresh = blank();
    public static final Icon Rollback = blank();
  }

  public static class General {
    public static final Icon Filter = blank();
    public static final Icon WarningDecorator = blank();
  }

  public static class Modules {
    public static final Icon ExcludeRoot = blank();
    public static final Icon SourceRoot = blank();
    public static final Icon TestRoot = blank();
  }

  public static class Nodes {
    public static final Icon Function = blank();
  }

  public static class Welcome {
    public static final Icon CreateNewProjectfromExistingFiles = blank();
  }
}
