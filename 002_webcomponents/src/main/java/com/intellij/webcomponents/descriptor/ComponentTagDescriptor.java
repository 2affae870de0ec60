/*
 * Describes a custom element tag used in markup: where it is declared and which attributes it
 * accepts. Declarations are found through WebComponentsIndex. Attribute lookup follows the chain
 * of extends values breadth-first, and for each tag carrying an attribute whose value equals the
 * element name, it collects attributes from that tag's attributes value or, when that is absent,
 * from a properties object in a script. The collected descriptors are merged after the common HTML
 * ones, and getAttributeDescriptor rebuilds this whole list on each call and picks a descriptor by
 * name ignoring case.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.html.impl.RelaxedHtmlFromSchemaElementDescriptor;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.html.dtd.HtmlNSDescriptorImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashSet;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.webcomponents.index.WebComponentsIndex;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ComponentTagDescriptor extends TagWithNameDescriptor {

  public ComponentTagDescriptor(XmlTag xmlTag) {
    super(xmlTag);
  }

  @Override
  public PsiElement getDeclaration() {
    // Searches the project and its libraries; with several declarations the first one the index
    // returns is used, and with none the result is null.
    final List<PsiElement> declarations = WebComponentsIndex.findDeclarations(Collections.singleton(myName), myXmlTag.getManager(), 
                                                                              GlobalSearchScope.allScope(myXmlTag.getProject()));
    return ContainerUtil.getFirstItem(declarations);
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    // Starts from the parent class's descriptors and adds "is" before any declaration is
    // consulted.
    final List<XmlAttributeDescriptor> result = new ArrayList<XmlAttributeDescriptor>(Arrays.asList(super.getAttributesDescriptors(context)));
    result.add(new AnyXmlAttributeDescriptor("is"));
    // getOriginalOrSelf maps a file copied for completion back to the real file, which is the one
    // expected to have a VirtualFile.
    final PsiFile contextFile = CompletionUtil.getOriginalOrSelf(myXmlTag.getContainingFile());
    final VirtualFile rootFile = contextFile.getVirtualFile();
    // With no VirtualFile the method returns an empty array, so even the inherited descriptors and
    // "is" are dropped.
    if (rootFile == null) {
      return XmlAttributeDescriptor.EMPTY;
    }
    // walk the "extends" chain, visiting each element name once
    final Set<String> set = new HashSet<String>();
    final Queue<String> queue = new ArrayDeque<String>();
    queue.add(myName);
    // Example: if x-b extends x-a and x-a extends x-b, the queue yields x-b, then x-a, then x-b
    // again; the set skips the repeat, so the loop ends.
    while (!queue.isEmpty()) {
      final String name = queue.poll();
      if (set.contains(name)) {
        continue;
      }

      // Every matching declaring tag contributes, so a name declared in two files adds both
      // attribute lists and both extends targets.
      processElementTags(contextFile, new Processor<XmlAttribute>() {
        @Override
        public boolean process(XmlAttribute xmlAttribute) {
          final XmlTag tag = xmlAttribute.getParent();
          getAttributes(tag, result);
          final String superElement = tag.getAttributeValue("extends");
          if (superElement != null) {
            queue.add(superElement);
          }
          return true;
        }
      }, name);
      set.add(name);
    }

    final XmlAttributeDescriptor[] common = HtmlNSDescriptorImpl.getCommonAttributeDescriptors(context);
    // Common HTML descriptors come first and the collected ones follow; the merged array passes
    // through addAttrDescriptorsForFacelets, and its result is returned as is.
    return RelaxedHtmlFromSchemaElementDescriptor.addAttrDescriptorsForFacelets(
      context,
      ArrayUtil.mergeArrayAndCollection(common, result, XmlAttributeDescriptor.ARRAY_FACTORY));
  }

  private static void getAttributes(XmlTag tag, List<XmlAttributeDescriptor> result) {
    // Splitting on a single space means "a  b" gives "a", "", "b", and each piece becomes a
    // descriptor declared at the attributes attribute.
    final String attributes = tag.getAttributeValue("attributes");
    if (attributes != null) {
      for (String attribute : attributes.split(" ")) {
        result.add(new PolymerAttributeDescriptor(attribute, tag.getAttribute("attributes")));
      }
    } else {
      // Without an attributes value, script children of the declaring tag are searched first, then
      // script children of its parent.
      getAttributesFromJS(result, tag);
      getAttributesFromJS(result, tag.getParent());
    }
  }

  /**
   * Only the first script child of parent is examined, because the loop breaks after it whether or
   * not it holds JS or a properties entry.
   */
  private static void getAttributesFromJS(final List<XmlAttributeDescriptor> result, PsiElement parent) {
    final List<XmlTag> tags = PsiTreeUtil.getChildrenOfTypeAsList(parent, XmlTag.class);
    
    for (XmlTag xmlTag : tags) {
      if (!"script".equalsIgnoreCase(xmlTag.getName())) continue;

      final JSEmbeddedContent js = PsiTreeUtil.findChildOfType(xmlTag, JSEmbeddedContent.class);
      if (js != null) {
        js.accept(new JSRecursiveWalkingElementVisitor() {
          @Override
          public void visitJSProperty(JSProperty node) {
            // The first property named properties ends the walk; if its value is an object
            // literal, each key becomes a descriptor declared at its JSProperty, and any other
            // value adds nothing.
            if ("properties".equals(node.getName())) {
              final JSExpression value = node.getValue();
              if (value instanceof JSObjectLiteralExpression) {
                for (JSProperty property : ((JSObjectLiteralExpression)value).getProperties()) {
                  result.add(new PolymerAttributeDescriptor(property.getName(), property));
                }
              }
              stopWalking();
            }
          }
        });
      }
      break;
    }
  }

  /**
   * Visits the files indexed under elementName in the project and its libraries; the inner filter
   * returns true for attributes whose value differs from elementName ignoring case, so only
   * matching attributes reach processor.
   */
  private static void processElementTags(final PsiFile contextFile, final Processor<XmlAttribute> processor, final String elementName) {
    final PsiManager psiManager = contextFile.getManager();
    FileBasedIndex.getInstance().processValues(WebComponentsIndex.WEB_COMPONENTS_INDEX, elementName, null,
                                               new FileBasedIndex.ValueProcessor<Void>() {
                                                 @Override
                                                 public boolean process(VirtualFile file, Void value) {
                                                   PsiFile psiFile = psiManager.findFile(file);
                                                   return WebComponentsUtil.processElementTags(psiFile, new Processor<XmlAttribute>() {
                                                     @Override
                                                     public boolean process(XmlAttribute xmlAttribute) {
                                                       return !elementName.equalsIgnoreCase(xmlAttribute.getValue()) ||
                                                              processor.process(xmlAttribute);
                                                     }
                                                   });
                                                 }
                                               }, GlobalSearchScope.allScope(contextFile.getProject()));
  }

  @Nullable
  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(@NonNls final String attributeName, @Nullable XmlTag context) {
    // Rebuilds the full list, including the index walk, on every call, then takes the first
    // descriptor whose name matches ignoring case.
    return ContainerUtil.find(getAttributesDescriptors(context), new Condition<XmlAttributeDescriptor>() {
      @Override
      public boolean value(XmlAttributeDescriptor descriptor) {
        return attributeName.equalsIgnoreCase(descriptor.getName());
      }
    });
  }
  
  private static class PolymerAttributeDescriptor extends AnyXmlAttributeDescriptor {
    /**
     * Either the attributes XmlAttribute or the JSProperty that declared the name.
     */
    private final PsiElement myDeclaration;

    public PolymerAttributeDescriptor(String attribute, PsiElement declaration) {
      super(attribute);
      myDeclaration = declaration;
    }

    @Override
    public PsiElement getDeclaration() {
      return myDeclaration;
    }
  }
}
