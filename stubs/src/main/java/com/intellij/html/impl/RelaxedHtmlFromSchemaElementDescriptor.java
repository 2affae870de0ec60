// Stand-in for the host IDE's HTML element descriptor: adds the attributes of facelets (JSF) tags, which the stand-in host does not know.
package com.intellij.html.impl;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RelaxedHtmlFromSchemaElementDescriptor {
  private RelaxedHtmlFromSchemaElementDescriptor() {
  }

  /** The descriptors as given: without facelets support there is nothing to add. */
  @NotNull
  public static XmlAttributeDescriptor[] addAttrDescriptorsForFacelets(@Nullable XmlTag context, @NotNull XmlAttributeDescriptor[] descriptors) {
    return descriptors;
  }
}
