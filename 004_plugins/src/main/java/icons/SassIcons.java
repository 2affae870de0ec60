package icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the Sass/SCSS plug-in (a blank placeholder under /icons).
 */
public class SassIcons {
  /**
   * The image must be on the class path under /icons; it is read once when the class loads.
   */
  public static final Icon Sass = new ImageIcon(SassIcons.class.getResource("/icons/sass.png"));
}
