/*
 * Supplies extra HTML attribute descriptors for a tag, but only when
 * WebComponentsUtil.hasPolymerJs holds for it. Every such tag gets unresolved, and link and style
 * tags also get no-shim and shim-shadowdom. Each CssAttribute found in a project file named
 * layout.html then becomes a LayoutDescriptor whose declaration points back at that CSS attribute.
 * The list method and the single-name lookup share processLayoutsFile, which finds the layout file
 * through findLayoutFile and walks its HTML tree, passing CssAttribute nodes to a processor until
 * it returns false.
 */
package com.intellij.webcomponents.css;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.css.CssAttribute;
import com.intellij.psi.impl.include.FileIncludeManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlAttributeDescriptorsProvider;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PolymerLayoutAttributesDescriptorProvider implements XmlAttributeDescriptorsProvider {
  /**
   * Shared instances that both lookup methods return, so the fixed attributes are never created
   * anew per call.
   */
  public static final AnyXmlAttributeDescriptor UNRESOLVED = new AnyXmlAttributeDescriptor("unresolved");
  public static final AnyXmlAttributeDescriptor NO_SHIM = new AnyXmlAttributeDescriptor("no-shim");
  public static final AnyXmlAttributeDescriptor SHIM_SHADOWDOM = new AnyXmlAttributeDescriptor("shim-shadowdom");
  
  @Override
  public XmlAttributeDescriptor[] getAttributeDescriptors(XmlTag context) {
    // When the page does not use Polymer, no extra attribute is offered at all, not even
    // unresolved.
    if (!WebComponentsUtil.hasPolymerJs(context)) return XmlAttributeDescriptor.EMPTY;
    
    final List<XmlAttributeDescriptor> result = new ArrayList<XmlAttributeDescriptor>();
    result.add(UNRESOLVED);

    final String name = context.getName();
    // String.equals makes this an exact, case-sensitive match on the tag name.
    if ("link".equals(name) || "style".equals(name)) {
      result.add(NO_SHIM);
      result.add(SHIM_SHADOWDOM);
    }
    
    // The processor always returns true, so every CssAttribute in the layout file becomes a
    // descriptor, in tree order.
    processLayoutsFile(context, new Processor<CssAttribute>() {
      @Override
      public boolean process(CssAttribute attribute) {
        result.add(new LayoutDescriptor(attribute));
        return true;
      }
    });
    
    return result.toArray(new XmlAttributeDescriptor[result.size()]);
  }

  /**
   * Does nothing when no layout file is found or when no PSI can be obtained for it.
   */
  private static void processLayoutsFile(PsiElement context, final Processor<CssAttribute> processor) {
    final VirtualFile file = findLayoutFile(context);
    if (file == null) return;

    final PsiFile psiFile = context.getManager().findFile(file);
    // Asks the file's view provider for its HTML-language tree, and that tree is the one walked
    // for CssAttribute nodes.
    final PsiFile xmlFile = psiFile != null ? psiFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE) : null;
    if (xmlFile != null) {
      xmlFile.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(PsiElement element) {
          // A false return from the processor stops the whole walk, which lets the single-name
          // lookup quit at its first match; after a true return the children of the CssAttribute
          // are still visited.
          if (element instanceof CssAttribute && !processor.process(((CssAttribute)element))) {
            stopWalking();
            return;
          }
          super.visitElement(element);
        }
      });
    }
  }

  @Nullable
  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(final String attributeName, XmlTag context) {
    // Follows the same order as getAttributeDescriptors: null for contexts without Polymer, then
    // the fixed descriptors, and only then a scan of the layout file.
    if (!WebComponentsUtil.hasPolymerJs(context)) return null;

    if (UNRESOLVED.getName().equals(attributeName)) return UNRESOLVED;

    final String name = context.getName();
    if ("link".equals(name) || "style".equals(name)) {
      if (NO_SHIM.getName().equals(attributeName)) return NO_SHIM;
      if (SHIM_SHADOWDOM.getName().equals(attributeName)) return SHIM_SHADOWDOM;
    }
    
    // The Ref carries a hit out of the anonymous processor; if no CSS attribute name matches, it
    // stays empty and null is returned.
    final Ref<XmlAttributeDescriptor> result = new Ref<XmlAttributeDescriptor>();
    processLayoutsFile(context, new Processor<CssAttribute>() {
      @Override
      public boolean process(CssAttribute attribute) {
        // The comparison is case-sensitive, so "layout" matches only a CssAttribute named exactly
        // "layout", and the first one in tree order wins.
        if (attributeName.equals(attribute.getName())) {
          result.set(new LayoutDescriptor(attribute));
          return false;
        }
        return true;
      }
    });
    return result.get();
  }

  /**
   * Uses the original file behind any in-memory copy, because that file is the one that may have a
   * VirtualFile; with no VirtualFile, the project-wide search is used instead.
   */
  private static VirtualFile findLayoutFile(PsiElement context) {
    final PsiFile psiFile = context.getContainingFile().getOriginalFile();
    VirtualFile virtualFile = psiFile.getVirtualFile();
    final Project project = psiFile.getProject();
    if (virtualFile == null) {
      return findDefaultLayoutFile(project);
    }

    // prefer a layout.html reachable through the file's includes, otherwise any in the project
    VirtualFile[] included =  
      FileIncludeManager.getManager(project).getIncludedFiles(virtualFile, true, true);
    for (VirtualFile file : included) {
      // Skipping the file itself keeps a layout.html from resolving to itself through its own
      // includes; if no other layout.html is included, the project search runs.
      if ("layout.html".equals(file.getName()) && !file.equals(virtualFile)) return file;
    }
    
    return findDefaultLayoutFile(project);
  }

  /**
   * Returns null when the filename index holds no layout.html in the project and its libraries;
   * when there are several, the first one the index lists is used.
   */
  private static VirtualFile findDefaultLayoutFile(Project project) {
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    return ContainerUtil.getFirstItem(FilenameIndex.getVirtualFilesByName(project, "layout.html", scope));
  }

  /**
   * Ties an attribute name to the CssAttribute it came from, so navigating from the attribute in
   * HTML leads to the CSS declaration.
   */
  private static class LayoutDescriptor extends AnyXmlAttributeDescriptor {
    private final CssAttribute myAttribute;

    public LayoutDescriptor(CssAttribute attribute) {
      super(attribute.getName());
      myAttribute = attribute;
    }
    
    @Override
    public PsiElement getDeclaration() {
      return myAttribute;
    }
  }
}
