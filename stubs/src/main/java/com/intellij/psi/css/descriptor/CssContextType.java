// Stand-in for the host IDE's CssContextType: where in a style sheet an element stands.
package com.intellij.psi.css.descriptor;

public enum CssContextType {
  NONE, ANY
}
