package com.intellij.webcomponents.descriptor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

/**
 * Descriptor of a tag the plug-in knows itself; the tag is its own declaration.
 */
public abstract class SimpleTagWithNameDescriptor extends TagWithNameDescriptor {
  /**
   * The declaration is the same tag the descriptor was built for.
   */
  public SimpleTagWithNameDescriptor(XmlTag xmlTag) {
    super(xmlTag);
  }

  @Override
  public PsiElement getDeclaration() {
    return myXmlTag;
  }
}
