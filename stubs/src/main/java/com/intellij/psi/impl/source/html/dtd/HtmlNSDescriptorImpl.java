// Stand-in for the host IDE's HTML schema descriptor: the attributes HTML allows on every element.
package com.intellij.psi.impl.source.html.dtd;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HtmlNSDescriptorImpl {
  /** The global attributes of the HTML standard. */
  private static final String[] COMMON_ATTRIBUTES = {"accesskey", "class", "contenteditable", "dir", "draggable", "hidden", "id", "lang",
    "spellcheck", "style", "tabindex", "title", "translate"};

  private HtmlNSDescriptorImpl() {
  }

  @NotNull
  public static XmlAttributeDescriptor[] getCommonAttributeDescriptors(@Nullable XmlTag context) {
    XmlAttributeDescriptor[] result = new XmlAttributeDescriptor[COMMON_ATTRIBUTES.length];
    for (int i = 0; i < result.length; i++) result[i] = new AnyXmlAttributeDescriptor(COMMON_ATTRIBUTES[i]);
    return result;
  }
}
