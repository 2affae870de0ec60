// Stand-in for the host IDE's KeymapUtil: the readable text of a shortcut, e.g. "ctrl S".
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class KeymapUtil {
  public static String getShortcutText(Shortcut shortcut) {
    String modifiers = InputEvent.getModifiersExText(shortcut.getKeyStroke().getModifiers());
    String key = KeyEvent.getKeyText(shortcut.getKeyStroke().getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
