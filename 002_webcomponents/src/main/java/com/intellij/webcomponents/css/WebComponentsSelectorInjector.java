/*
 * Injects CSS into the value of a select attribute on a content element in HTML-like files, so the
 * selector text is parsed as CSS. The platform calls getLanguagesToInject only for
 * XmlAttributeValue hosts, as elementsToInjectIn declares, and the attribute name and tag name are
 * both checked ignoring case before the injection is registered.
 */
package com.intellij.webcomponents.css;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.SmartList;
import com.intellij.xml.util.HtmlUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WebComponentsSelectorInjector implements MultiHostInjector {
  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
    // Invalid hosts and files without HTML tags are skipped before any parent lookup.
    if (!host.isValid() || !HtmlUtil.isHtmlTagContainingFile(host)) return;

    if (host instanceof XmlAttributeValue) {
      PsiElement parent = host.getParent();
      
      if (parent instanceof XmlAttribute && "select".equalsIgnoreCase(((XmlAttribute)parent).getLocalName())) {
        PsiElement superParent = parent.getParent();
        
        if (superParent instanceof XmlTag && "content".equalsIgnoreCase(((XmlTag)superParent).getName())) {
          int hostStartOffset = host.getTextRange().getStartOffset();
          // The value range leaves out the quotes and is moved from file offsets to offsets within
          // the host; for example, a host at 100 whose value text spans 101..110 gives the range
          // 1..10.
          TextRange valueRangeInside = ((XmlAttributeValue)host).getValueTextRange().shiftRight(-hostStartOffset);
          registrar.startInjecting(CSSLanguage.INSTANCE)
                   .addPlace(null, null, ((PsiLanguageInjectionHost)host), valueRangeInside)
                   .doneInjecting();
        }
      }
    }
  }

  @NotNull
  @Override
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return new SmartList<Class<? extends PsiElement>>(XmlAttributeValue.class);
  }
}
