/*
 * Holds the plug-in's icons as constants, each loaded from an image file on the classpath when the
 * class initializes.
 */
package icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the web deployment plug-in (blank placeholders under /icons).
 */
public class WebDeploymentIcons {
  public static final Icon TransferToolWindow = load("/icons/transferToolWindow.png");
  public static final Icon Ftp = load("/icons/ftp.png");
  public static final Icon DefaultServer = load("/icons/defaultServer.png");
  public static final Icon Upload = load("/icons/upload.png");

  /**
   * The leading slash makes getResource resolve the path from the classpath root, not from this
   * class's package.
   */
  private static Icon load(String path) {
    return new ImageIcon(WebDeploymentIcons.class.getResource(path));
  }
}
