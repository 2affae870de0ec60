// Stand-in for the host IDE's PlatformIcons: the common file-tree icons, all blank 16x16 images.
package com.intellij.util;

import javax.swing.*;
import java.awt.image.BufferedImage;

public interface PlatformIcons {
  Icon FOLDER_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  Icon DIRECTORY_CLOSED_ICON = FOLDER_ICON;
  Icon UP_DOWN_ARROWS = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
