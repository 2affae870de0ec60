// Stand-in for the host IDE's CssAtRule: an @-rule.
package com.intellij.psi.css;

public interface CssAtRule extends CssElement {
}
