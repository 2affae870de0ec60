// Stand-in for the host IDE's XmlElementDescriptor: what the host knows of a tag: its attributes and its declaration.
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptor {
  XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context);

  @Nullable
  XmlAttributeDescriptor getAttributeDescriptor(String attributeName, @Nullable XmlTag context);

  /** The element that declares the tag (go to declaration), or null. */
  @Nullable
  PsiElement getDeclaration();
}
