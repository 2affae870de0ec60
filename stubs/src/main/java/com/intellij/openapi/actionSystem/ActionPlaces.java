// Stand-in for the host IDE's ActionPlaces: names of the places an action is invoked from.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  /** Places whose name ends in "Popup" (e.g. "RemoteHostPopup", "ProjectViewPopup") are context menus. */
  public static boolean isPopupPlace(String place) {
    return place != null && place.endsWith("Popup");
  }
}
