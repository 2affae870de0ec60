// Stand-in for the host IDE's HTML file PSI: parses the file with jsoup (tags and attributes with their source offsets),
// the scripts with Rhino (object literals and their properties) and the style sheets with the htmlunit CSS parser
// (attribute selectors).
package com.intellij.psi.impl.source.html;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAttribute;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import org.htmlunit.cssparser.dom.AbstractCSSRuleImpl;
import org.htmlunit.cssparser.dom.CSSStyleRuleImpl;
import org.htmlunit.cssparser.parser.CSSErrorHandler;
import org.htmlunit.cssparser.parser.CSSOMParser;
import org.htmlunit.cssparser.parser.CSSParseException;
import org.htmlunit.cssparser.parser.InputSource;
import org.htmlunit.cssparser.parser.Locator;
import org.htmlunit.cssparser.parser.condition.Condition;
import org.htmlunit.cssparser.parser.selector.ChildSelector;
import org.htmlunit.cssparser.parser.selector.DescendantSelector;
import org.htmlunit.cssparser.parser.selector.DirectAdjacentSelector;
import org.htmlunit.cssparser.parser.selector.ElementSelector;
import org.htmlunit.cssparser.parser.selector.GeneralAdjacentSelector;
import org.htmlunit.cssparser.parser.selector.Selector;
import org.jetbrains.annotations.NotNull;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Range;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.StringLiteral;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlFileImpl extends PsiFileImpl {
  private final String myText;
  private final List<PsiElement> myChildren = new ArrayList<>();

  public HtmlFileImpl(@NotNull Project project, @NotNull VirtualFile file) {
    super(project, file);
    try {
      // Always decoded as UTF-8, whatever the file's charset, while the IDE reads a file in its
      // detected encoding.
      myText = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read " + file.getPath(), e);
    }
    Parser parser = Parser.htmlParser().setTrackPosition(true).settings(ParseSettings.preserveCase);
    addTags(parser.parseInput(myText, ""), this);
  }

  public static boolean isHtml(@NotNull VirtualFile file) {
    String name = file.getName().toLowerCase();
    return name.endsWith(".html") || name.endsWith(".htm");
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    return myChildren.toArray(EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return new TextRange(0, myText.length());
  }

  @NotNull
  @Override
  public FileViewProvider getViewProvider() {
    return new FileViewProvider(this, HTMLLanguage.INSTANCE);
  }

  /** Adds a tag for each element below {@code element} as written in the source; elements the parser implied are left out. */
  private void addTags(Element element, PsiElement parent) {
    // Only elements become tags here, so text, comments and the doctype get no PSI, while the
    // IDE's HTML tree holds them too.
    for (Element child : element.children()) {
      Range start = child.sourceRange();
      if (!start.isTracked() || start.isImplicit()) {
        addTags(child, parent);
        continue;
      }
      int end = Math.max(start.endPos(), child.endSourceRange().isTracked() ? child.endSourceRange().endPos() : 0);
      XmlTag tag = new XmlTag(parent, new TextRange(start.startPos(), end), child.tagName());
      if (parent == this) myChildren.add(tag);
      for (Attribute attribute : child.attributes()) addAttribute(tag, attribute);
      for (DataNode data : child.dataNodes()) {
        if (child.normalName().equals("script")) addScript(tag, data.getWholeData(), data.sourceRange().startPos());
        if (child.normalName().equals("style")) addStyleSheet(tag, data.getWholeData(), data.sourceRange().startPos());
      }
      addTags(child, tag);
    }
  }

  private void addAttribute(XmlTag tag, Attribute attribute) {
    Range name = attribute.sourceRange().nameRange();
    Range value = attribute.sourceRange().valueRange();
    int start = value.startPos();
    int end = value.endPos();
    boolean quoted = attribute.hasDeclaredValue() && start > 0 && end < myText.length() && "\"'".indexOf(myText.charAt(start - 1)) >= 0;
    int valueStart = quoted ? start - 1 : start;
    int valueEnd = quoted ? end + 1 : end;
    XmlAttribute psi = new XmlAttribute(tag, new TextRange(name.startPos(), Math.max(name.endPos(), valueEnd)), attribute.getKey(), attribute.getValue());
    if (attribute.hasDeclaredValue()) new XmlAttributeValue(psi, new TextRange(valueStart, valueEnd), new TextRange(start, end));
  }

  /** The object literals of the script with their properties and the properties' values; nothing if it does not parse. */
  private static void addScript(XmlTag tag, String text, int offset) {
    CompilerEnvirons environment = new CompilerEnvirons();
    environment.setLanguageVersion(Context.VERSION_ES6);
    AstRoot root;
    try {
      root = new org.mozilla.javascript.Parser(environment).parse(text, "script", 1);
    }
    catch (RhinoException e) {
      return;
    }
    JSEmbeddedContent content = new JSEmbeddedContent(tag, new TextRange(offset, offset + text.length()));
    Map<AstNode, PsiElement> made = new HashMap<>();
    // Only object literals, their properties and the properties' values become PSI here, each
    // under its nearest ancestor that was made or else under the embedded content, while the IDE's
    // JavaScript tree holds every node.
    root.visit(node -> {
      PsiElement parent = content;
      for (AstNode ancestor = node.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
        if (made.containsKey(ancestor)) {
          parent = made.get(ancestor);
          break;
        }
      }
      TextRange range = new TextRange(offset + node.getAbsolutePosition(), offset + node.getAbsolutePosition() + node.getLength());
      if (node instanceof ObjectLiteral) made.put(node, new JSObjectLiteralExpression(parent, range));
      else if (node instanceof ObjectProperty) made.put(node, new JSProperty(parent, range, propertyName(((ObjectProperty)node).getLeft())));
      else if (node.getParent() instanceof ObjectProperty && ((ObjectProperty)node.getParent()).getRight() == node) made.put(node, new JSExpression(parent, range));
      return true;
    });
  }

  private static String propertyName(AstNode key) {
    return key instanceof Name ? ((Name)key).getIdentifier() : key instanceof StringLiteral ? ((StringLiteral)key).getValue() : key.toSource();
  }

  /** The attribute selectors of the style sheet's rules; parse errors leave out the rules they touch. */
  private void addStyleSheet(XmlTag tag, String text, int offset) {
    CSSOMParser parser = new CSSOMParser();
    parser.setErrorHandler(new CSSErrorHandler() {
      @Override
      public void warning(CSSParseException exception) {
      }

      @Override
      public void error(CSSParseException exception) {
      }

      @Override
      public void fatalError(CSSParseException exception) {
      }
    });
    try {
      // the shadow-piercing combinator of Polymer's style sheets reads as a descendant one, keeping the offsets
      String css = text.replace("/deep/", "      ");
      for (AbstractCSSRuleImpl rule : parser.parseStyleSheet(new InputSource(new StringReader(css)), null).getCssRules().getRules()) {
        if (!(rule instanceof CSSStyleRuleImpl)) continue;
        for (Selector selector : ((CSSStyleRuleImpl)rule).getSelectors()) addCssAttributes(tag, selector, text, offset);
      }
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void addCssAttributes(XmlTag tag, Selector selector, String text, int offset) {
    Selector left = selector instanceof DescendantSelector ? ((DescendantSelector)selector).getAncestorSelector() :
                    selector instanceof ChildSelector ? ((ChildSelector)selector).getAncestorSelector() :
                    selector instanceof DirectAdjacentSelector ? ((DirectAdjacentSelector)selector).getSelector() :
                    selector instanceof GeneralAdjacentSelector ? ((GeneralAdjacentSelector)selector).getSelector() : null;
    if (left != null) addCssAttributes(tag, left, text, offset);
    if (!(selector.getSimpleSelector() instanceof ElementSelector)) return;
    List<Condition> conditions = ((ElementSelector)selector.getSimpleSelector()).getConditions();
    for (Condition condition : conditions == null ? List.<Condition>of() : conditions) {
      if (condition.getConditionType() != Condition.ConditionType.ATTRIBUTE_CONDITION) continue;
      Locator locator = condition.getLocator();
      int start = lineStart(text, locator.getLineNumber()) + locator.getColumnNumber() - 1;
      int end = text.indexOf(']', start) + 1;
      // Each attribute selector is attached straight to the style tag, with no style sheet, rule
      // set or selector between, unlike the IDE's CSS tree.
      new CssAttribute(tag, new TextRange(offset + start, offset + (end > start ? end : start)), condition.getLocalName());
    }
  }

  private static int lineStart(String text, int line) {
    int offset = 0;
    for (int i = 1; i < line; i++) offset = text.indexOf('\n', offset) + 1;
    return offset;
  }
}
