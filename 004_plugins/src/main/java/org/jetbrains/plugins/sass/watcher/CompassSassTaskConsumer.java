/*
 * Gives CompassSassScssTaskConsumerBase the SASS file type; everything else is inherited from that
 * base class.
 */
package org.jetbrains.plugins.sass.watcher;

import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.scss.watcher.CompassSassScssTaskConsumerBase;

public class CompassSassTaskConsumer extends CompassSassScssTaskConsumerBase {
  public CompassSassTaskConsumer() {
    super(SASSFileType.SASS);
  }
}
