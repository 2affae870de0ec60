package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;

import org.jetbrains.annotations.Nullable;

/**
 * Descriptor of one tag, known by the tag and its name as written.
 */
public abstract class TagWithNameDescriptor implements XmlElementDescriptor {
  protected final XmlTag myXmlTag;
  protected final String myName;

  public TagWithNameDescriptor(XmlTag xmlTag) {
    // The name is read once here, so a later rename of the tag is not reflected in myName.
    myXmlTag = xmlTag;
    myName = xmlTag.getName();
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    // No attributes by default; subclasses that know attributes override this.
    return XmlAttributeDescriptor.EMPTY;
  }
}
