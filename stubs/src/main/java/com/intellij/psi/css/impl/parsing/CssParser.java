// Stand-in for the host IDE's CssParser: the type of the host's CSS-family parsers.
package com.intellij.psi.css.impl.parsing;

public interface CssParser {
}
