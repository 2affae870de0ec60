// Stand-in for the host IDE's CssElementFactory: makes CSS elements from text, parsed by the file type's language as the
// value of a declaration.
package com.intellij.psi.css;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.css.impl.CssElementTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

public class CssElementFactory {
  private static final CssElementFactory ourInstance = new CssElementFactory();

  @NotNull
  public static CssElementFactory getInstance(@NotNull Project project) {
    return ourInstance;
  }

  /** The term the text makes as a declaration's value, in a rule of the indented or of the brace syntax. */
  @NotNull
  public CssTerm createTerm(@NotNull String text, @NotNull FileType fileType) {
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", ((LanguageFileType)fileType).getLanguage());
    for (String rule : new String[]{"a\n  b: " + text + "\n", "a { b: " + text + "; }"}) {
      ASTNode term = findTerm(new ASTNode(definition.getFileNodeType(), rule, 0, rule.length(), true), text);
      if (term != null) return (CssTerm)term.getPsi();
    }
    throw new IllegalArgumentException("Not a term: " + text);
  }

  @Nullable
  private static ASTNode findTerm(ASTNode node, String text) {
    if (node.getElementType() == CssElementTypes.CSS_TERM && node.getText().equals(text)) return node;
    for (ASTNode child : node.getChildren()) {
      ASTNode term = findTerm(child, text);
      if (term != null) return term;
    }
    return null;
  }
}
