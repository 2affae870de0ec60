// Stand-in for the host IDE's NewWelcomeScreen: tells whether an action event comes from the welcome screen.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.AnActionEvent;

public class NewWelcomeScreen {
  public static boolean isNewWelcomeScreen(AnActionEvent e) {
    return "WelcomeScreen".equals(e.getPlace());
  }
}
