/*
 * Describes the tag that declares an element. It offers a required identifying attribute, named by
 * getIdAttributeName ("name" unless a subclass changes it), an extends attribute whose values are
 * tag-name completions, and constructor, all added after the inherited descriptors.
 * getAttributeDescriptor searches the list built by getAttributesDescriptors.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.codeInsight.completion.TagNameReferenceCompletionProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementTagDescriptor extends SimpleTagWithNameDescriptor{
  public ElementTagDescriptor(XmlTag xmlTag) {
    super(xmlTag);
  }
  
  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    final List<XmlAttributeDescriptor> result = new ArrayList<XmlAttributeDescriptor>(Arrays.asList(super.getAttributesDescriptors(context)));
    // Marked required so that the declaring tag is expected to carry the attribute that names the
    // element.
    result.add(new AnyXmlAttributeDescriptor(getIdAttributeName(context)) {
      @Override
      public boolean isRequired() {
        return true;
      }
    });
    result.add(new ExtendsAttributeDescriptor());
    result.add(new AnyXmlAttributeDescriptor("constructor"));
    return ContainerUtil.toArray(result, XmlAttributeDescriptor.EMPTY);
  }

  @NotNull
  protected String getIdAttributeName(@Nullable XmlTag context) {
    return "name";
  }

  @Nullable
  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(@NonNls final String attributeName, @Nullable XmlTag context) {
    // Builds the full list, then picks the first descriptor whose name matches ignoring case; for
    // example, "EXTENDS" finds the extends descriptor, and an unknown name gives null.
    return ContainerUtil.find(getAttributesDescriptors(context), new Condition<XmlAttributeDescriptor>() {
      @Override
      public boolean value(XmlAttributeDescriptor descriptor) {
        return attributeName.equalsIgnoreCase(descriptor.getName());
      }
    });
  }
  
  /**
   * Non-static, so it can read myXmlTag of the enclosing descriptor.
   */
  private class ExtendsAttributeDescriptor extends AnyXmlAttributeDescriptor {
    public ExtendsAttributeDescriptor() {
      super("extends");
    }

    @Override
    public String getDefaultValue() {
      return "";
    }

    @Override
    public boolean isEnumerated() {
      return true;
    }

    @Override
    public String[] getEnumeratedValues() {
      // offer the same tag names that tag-name completion would
      final PsiReference reference = myXmlTag.getReference();
      // A reference of any other type, or none, yields no values.
      if (reference instanceof TagNameReference) {
        final List<String> result = new ArrayList<String>();
        TagNameReferenceCompletionProvider
          .collectCompletionVariants((TagNameReference)reference, new Consumer<LookupElement>() {
            @Override
            public void consume(LookupElement element) {
              // Only the lookup string of each completion variant is kept, in the order the
              // provider reports them.
              result.add(element.getLookupString());
            }
          });
        return ContainerUtil.toArray(result, ArrayUtil.EMPTY_STRING_ARRAY);
      }

      return ArrayUtil.EMPTY_STRING_ARRAY;
    }
  }
}
