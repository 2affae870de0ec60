/*
 * Describes template tags: the inherited descriptors plus id, repeat, if, bind and ref, and
 * unresolved only when the context tag is present and uses Polymer. getAttributeDescriptor
 * rebuilds this list on every call and matches by name ignoring case.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class TemplateTagDescriptor extends SimpleTagWithNameDescriptor {

  public TemplateTagDescriptor(XmlTag xmlTag) {
    super(xmlTag);
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    final List<XmlAttributeDescriptor> result = new ArrayList<XmlAttributeDescriptor>(Arrays.asList(super.getAttributesDescriptors(context)));
    result.add(new AnyXmlAttributeDescriptor("id"));
    result.add(new AnyXmlAttributeDescriptor("repeat"));
    result.add(new AnyXmlAttributeDescriptor("if"));
    result.add(new AnyXmlAttributeDescriptor("bind"));
    result.add(new AnyXmlAttributeDescriptor("ref"));
    // A null context skips the Polymer check, so unresolved is never offered without a context
    // tag.
    if (context != null && WebComponentsUtil.hasPolymerJs(context)) {
      result.add(new AnyXmlAttributeDescriptor("unresolved"));
    }
    return ContainerUtil.toArray(result, XmlAttributeDescriptor.EMPTY);
  }

  @Nullable
  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(@NonNls final String attributeName, @Nullable XmlTag context) {
    // For example, "Repeat" finds the repeat descriptor, and a name not in the list gives null.
    return ContainerUtil.find(getAttributesDescriptors(context), new Condition<XmlAttributeDescriptor>() {
      @Override
      public boolean value(XmlAttributeDescriptor descriptor) {
        return attributeName.equalsIgnoreCase(descriptor.getName());
      }
    });
  }
}
