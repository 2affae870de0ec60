// Stand-in for the host IDE's CssPropertyUtil: CSS name helpers.
package com.intellij.psi.css.impl.util.table;

import org.jetbrains.annotations.NotNull;

public class CssPropertyUtil {
  /** "-webkit-calc" gives "calc"; a name without a vendor prefix is returned as is. */
  @NotNull
  public static String getElementNameWithoutVendorPrefix(@NotNull String name) {
    if (!name.startsWith("-")) return name;
    int dash = name.indexOf('-', 1);
    return dash < 0 ? name : name.substring(dash + 1);
  }
}
