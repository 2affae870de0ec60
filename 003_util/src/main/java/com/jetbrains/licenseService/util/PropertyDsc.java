package com.jetbrains.licenseService.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * One bean property of a request or response class.
 */
public class PropertyDsc {
  /**
   * Put on a request's getter to send the property as the named HTTP header instead of a query
   * parameter.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface Header {
    String value();
  }

  private final String myName;
  private final Class<?> myPropertyType;
  private final Method myReadMethod;
  private final Method myWriteMethod;

  public PropertyDsc(String name, Class<?> propertyType, Method readMethod, Method writeMethod) {
    myName = name;
    myPropertyType = propertyType;
    myReadMethod = readMethod;
    myWriteMethod = writeMethod;
  }

  public String getName() {
    return myName;
  }

  public Class<?> getPropertyType() {
    return myPropertyType;
  }

  public Method getReadMethod() {
    return myReadMethod;
  }

  public Method getWriteMethod() {
    return myWriteMethod;
  }

  @Nullable
  public String getHeaderPropertyName() {
    // Null when there is no read method or no Header on it, meaning the property goes as a query
    // parameter.
    Header header = myReadMethod == null ? null : myReadMethod.getAnnotation(Header.class);
    return header == null ? null : header.value();
  }
}
