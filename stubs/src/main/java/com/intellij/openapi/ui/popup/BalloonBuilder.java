// Stand-in for the host IDE's BalloonBuilder: configures and creates a Balloon.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
  BalloonBuilder setShowCallout(boolean showCallout);

  Balloon createBalloon();
}
