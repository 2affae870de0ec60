// Stand-in for the host IDE's XmlAttributeDescriptorsProvider: an extension adding attributes to any tag.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlAttributeDescriptorsProvider {
  /** The attributes offered on the tag (completion). */
  XmlAttributeDescriptor[] getAttributeDescriptors(XmlTag context);

  /** The descriptor an attribute of this name resolves to on the tag, or null. */
  @Nullable
  XmlAttributeDescriptor getAttributeDescriptor(String attributeName, XmlTag context);
}
