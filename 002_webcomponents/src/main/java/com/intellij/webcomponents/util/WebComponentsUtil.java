package com.intellij.webcomponents.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.impl.include.FileIncludeManager;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WebComponentsUtil {
  private static final List<String> POLYMER_FILES = Arrays.asList("polymer.js", "polymer.html");

  /**
   * Whether the element's file includes Polymer (polymer.js or polymer.html), directly or through other includes.
   */
  public static boolean hasPolymerJs(PsiElement context) {
    // getOriginalFile maps a non-physical copy back to the file it came from; a file with no
    // virtual file has no includes to check.
    final PsiFile file = context.getContainingFile().getOriginalFile();
    final VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return false;
    // Includes are followed transitively, so Polymer imported through another import still counts.
    for (VirtualFile included : FileIncludeManager.getManager(file.getProject()).getIncludedFiles(virtualFile, true, true)) {
      // Matched on the file name alone and case-sensitively, wherever the file lives.
      if (POLYMER_FILES.contains(included.getName())) return true;
    }
    return false;
  }

  /**
   * Hands the processor each attribute that declares an element: name on polymer-element and element, id on dom-module.
   * A false from it stops the walk and is returned; a null file has none.
   */
  public static boolean processElementTags(@Nullable PsiFile file, final Processor<XmlAttribute> processor) {
    if (file == null) return true;
    // One-element array because the anonymous visitor cannot assign a local variable.
    final boolean[] result = {true};
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof XmlTag) {
          final XmlAttribute attribute = ((XmlTag)element).getAttribute(getDeclaringAttributeName(((XmlTag)element).getName()));
          if (attribute != null && !processor.process(attribute)) {
            result[0] = false;
            stopWalking();
            return;
          }
        }
        // Children are still visited after a declaring tag, so declarations nested inside one are
        // found too.
        super.visitElement(element);
      }
    });
    return result[0];
  }

  private static String getDeclaringAttributeName(String tagName) {
    if ("polymer-element".equals(tagName) || "element".equals(tagName)) return "name";
    // Tags other than the three declaring ones get the empty attribute name.
    return "dom-module".equals(tagName) ? "id" : "";
  }
}
