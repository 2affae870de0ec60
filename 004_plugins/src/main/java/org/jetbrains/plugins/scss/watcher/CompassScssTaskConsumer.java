/*
 * Compass watcher consumer for SCSS files, passing the SCSS file type upward.
 */
package org.jetbrains.plugins.scss.watcher;

import org.jetbrains.plugins.scss.SCSSFileType;

public class CompassScssTaskConsumer extends CompassSassScssTaskConsumerBase {

  public CompassScssTaskConsumer() {
    super(SCSSFileType.SCSS);
  }
}
