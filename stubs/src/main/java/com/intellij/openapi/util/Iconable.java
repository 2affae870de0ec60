// Stand-in for the host IDE's Iconable: something with an icon.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Iconable {
  Icon getIcon(@IconFlags int flags);

  @Retention(RetentionPolicy.SOURCE)
  @interface IconFlags {
  }
}
