// Stand-in for the host IDE's CSS scheme: the CSS value keywords, read from the served Batik CSS constants.
package com.intellij.psi.css.impl.util.scheme;

import org.apache.batik.util.CSSConstants;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class CssElementDescriptorFactory2 {
  private static final CssElementDescriptorFactory2 ourInstance = new CssElementDescriptorFactory2();
  private final Set<String> myValueIdentifiers = new HashSet<>();

  private CssElementDescriptorFactory2() {
    try {
      for (Field field : CSSConstants.class.getFields()) {
        if (field.getName().endsWith("_VALUE")) myValueIdentifiers.add((String)field.get(null));
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @NotNull
  public static CssElementDescriptorFactory2 getInstance() {
    return ourInstance;
  }

  /** A descriptor accepting any value, minOccurs to maxOccurs times (-1: unbounded). */
  @NotNull
  public CssValueDescriptor createAnyValueDescriptor(int minOccurs, int maxOccurs, @Nullable CssValueDescriptor parent) {
    throw new UnsupportedOperationException("SASS-2");
  }

  /** The keywords that may stand as a CSS property value, such as "bold" or "block". */
  @NotNull
  public Set<String> getValueIdentifiers() {
    return myValueIdentifiers;
  }
}
