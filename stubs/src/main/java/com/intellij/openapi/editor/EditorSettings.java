// Stand-in for the host IDE's EditorSettings. The plain text view has no gutter, folding, indent guides or right margin,
// so switching them off needs nothing more.
package com.intellij.openapi.editor;

public class EditorSettings {
  public void setLineMarkerAreaShown(boolean shown) {
  }

  public void setIndentGuidesShown(boolean shown) {
  }

  public void setLineNumbersShown(boolean shown) {
  }

  public void setFoldingOutlineShown(boolean shown) {
  }

  public void setRightMarginShown(boolean shown) {
  }
}
