// Stand-in for the host IDE's CssMediumList: a media query list.
package com.intellij.psi.css;

public interface CssMediumList extends CssElement {
}
