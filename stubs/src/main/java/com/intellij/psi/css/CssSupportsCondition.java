// Stand-in for the host IDE's CssSupportsCondition: an @supports condition.
package com.intellij.psi.css;

public interface CssSupportsCondition extends CssElement {
}
