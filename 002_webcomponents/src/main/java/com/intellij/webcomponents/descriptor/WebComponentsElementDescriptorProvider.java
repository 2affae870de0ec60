/*
 * Chooses a descriptor by the tag's name, checking in a fixed order, so polymer-element,
 * dom-module, element and template never reach the index lookup. Any other name gets a component
 * descriptor only when at least one declaration of it is found in the project; otherwise the
 * result is null.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.index.WebComponentsIndex;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlElementDescriptorProvider;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the descriptor of a tag: the element-declaring tags, template, and custom elements declared in the project.
 */
public class WebComponentsElementDescriptorProvider implements XmlElementDescriptorProvider {
  @Nullable
  @Override
  public XmlElementDescriptor getDescriptor(@NotNull XmlTag tag) {
    final String name = tag.getName();
    if ("polymer-element".equals(name) || "dom-module".equals(name)) return new PolymerElementTagDescriptor(tag);
    if ("element".equals(name)) return new ElementTagDescriptor(tag);
    if ("template".equals(name)) return new TemplateTagDescriptor(tag);
    // allScope takes in the project and its libraries, and the index compares the name exactly as
    // written, so one declaration anywhere is enough.
    if (!WebComponentsIndex.findDeclarations(Collections.singleton(name), tag.getManager(), GlobalSearchScope.allScope(tag.getProject())).isEmpty()) {
      return new ComponentTagDescriptor(tag);
    }
    return null;
  }
}
