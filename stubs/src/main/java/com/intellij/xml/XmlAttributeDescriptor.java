// Stand-in for the host IDE's XmlAttributeDescriptor: what the host knows of an attribute a tag may have.
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.Nullable;

public interface XmlAttributeDescriptor {
  XmlAttributeDescriptor[] EMPTY = new XmlAttributeDescriptor[0];
  ArrayFactory<XmlAttributeDescriptor> ARRAY_FACTORY = count -> count == 0 ? EMPTY : new XmlAttributeDescriptor[count];

  String getName();

  /** The element that declares the attribute (go to declaration), or null. */
  @Nullable
  PsiElement getDeclaration();

  boolean isRequired();

  @Nullable
  String getDefaultValue();

  boolean isEnumerated();

  /** The values offered when the attribute is enumerated. */
  @Nullable
  String[] getEnumeratedValues();
}
