// Stand-in for the host IDE's xmlb @AbstractCollection annotation: surroundWithTag=false drops the list wrapper.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface AbstractCollection {
  boolean surroundWithTag() default true;
}
