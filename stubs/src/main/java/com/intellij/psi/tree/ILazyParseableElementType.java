// Stand-in for the host IDE's ILazyParseableElementType: a node kept as text until its children are asked for, then
// parsed by its language's parser definition (registered as lang.parserDefinition in plugin.xml).
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  /**
   * Parses the chameleon's text with the parser of the file that holds it (of this type's language when it stands
   * alone); the chameleon takes the children of the result.
   */
  @NotNull
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    ASTNode top = chameleon;
    while (top.getTreeParent() != null) top = top.getTreeParent();
    // Uses the root node's language; the IDE parses with this type's own language.
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", top.getElementType().getLanguage());
    PsiBuilderImpl builder = new PsiBuilderImpl(definition.createLexer(null), definition.getWhitespaceTokens(),
                                                definition.getCommentTokens(), chameleon.getText());
    return definition.createParser(null).parse(this, builder);
  }
}
