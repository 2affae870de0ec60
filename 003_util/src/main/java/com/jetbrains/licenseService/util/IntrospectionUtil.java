/*
 * Turns each readable property found by java.beans introspection into a PropertyDsc with its name,
 * type, getter and setter; the setter is null for read-only properties.
 */
package com.jetbrains.licenseService.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the readable bean properties of a class, in name order.
 */
public class IntrospectionUtil {
  /**
   * Inherited getters count as well, so getClass from Object yields a class property.
   */
  public static List<PropertyDsc> getProperties(Class<?> aClass) throws IntrospectionException {
    List<PropertyDsc> result = new ArrayList<PropertyDsc>();
    for (PropertyDescriptor descriptor : Introspector.getBeanInfo(aClass).getPropertyDescriptors()) {
      if (descriptor.getReadMethod() == null) {
        continue;
      }
      result.add(new PropertyDsc(descriptor.getName(), descriptor.getPropertyType(), descriptor.getReadMethod(),
                                 descriptor.getWriteMethod()));
    }
    return result;
  }
}
