// Stand-in for the host IDE's xmlb @MapAnnotation annotation: how the XmlSerializer writes map entries.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
  boolean surroundWithTag() default true;
  // The XmlSerializer stub never reads surroundKeyWithTag or surroundValueWithTag, which the
  // host's serializer honours.
  boolean surroundKeyWithTag() default true;
  boolean surroundValueWithTag() default true;
  String keyAttributeName() default "key";
  String entryTagName() default "entry";
}
