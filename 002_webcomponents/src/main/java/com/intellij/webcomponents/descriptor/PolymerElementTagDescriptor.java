/*
 * Adds noscript and attributes after the inherited element-declaration descriptors, and switches
 * the required identifying attribute from "name" to "id" for dom-module tags.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PolymerElementTagDescriptor extends ElementTagDescriptor {
  public PolymerElementTagDescriptor(XmlTag xmlTag) {
    super(xmlTag);
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    return 
      ArrayUtil.mergeArrays(super.getAttributesDescriptors(context), 
                            new XmlAttributeDescriptor[] {new AnyXmlAttributeDescriptor("noscript"),
                              new AnyXmlAttributeDescriptor("attributes")});
  }

  @NotNull
  @Override
  protected String getIdAttributeName(@Nullable XmlTag context) {
    // Polymer 1.0 declares elements with <dom-module id="...">
    boolean polymer10 = context != null && "dom-module".equals(myXmlTag.getName());
    return polymer10 ? "id" : super.getIdAttributeName(context);
  }
}
