// Stand-in for the host IDE's Balloon: a small message window shown at a point until disposed.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

public interface Balloon extends Disposable {
  enum Position {
    below, above
  }

  void show(RelativePoint target, Position position);
}
