/*
 * Registers the Sass stylesheet element type under the name "sass" as an embedded token type
 * provider.
 */
package org.jetbrains.plugins.sass;

import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.sass.psi.SASSElementTypes;

public class SassTokenTypesProvider implements EmbeddedTokenTypesProvider {

    public String getName() {
        return "sass";
    }

    public IElementType getElementType() {
        return SASSElementTypes.SASS_STYLESHEET;
    }
}
