// Stand-in for the host IDE's DocumentationManager: the key under which a documented copy points to the element in the editor.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.util.Key;
import com.intellij.psi.SmartPsiElementPointer;

public class DocumentationManager {
  public static final Key<SmartPsiElementPointer<?>> ORIGINAL_ELEMENT_KEY = new Key<>("Original element");
}
