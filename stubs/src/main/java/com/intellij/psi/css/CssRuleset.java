// Stand-in for the host IDE's CssRuleset: a ruleset (selectors and their declaration block).
package com.intellij.psi.css;

public interface CssRuleset extends CssElement {
}
