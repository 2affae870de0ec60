// Stand-in for the host IDE's ThreeState: yes, no or unsure.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
