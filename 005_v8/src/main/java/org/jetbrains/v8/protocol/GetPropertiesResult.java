/*
 * Parsed body of a getProperties response; each list falls back to an empty list when the response
 * leaves it out, so callers can iterate either one without null checks.
 */
package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

/**
 * An object's properties and the objects they refer to.
 */
public final class GetPropertiesResult {
  private List<PropertyDescriptor> properties;
  private List<ObjectDescriptor> objects;

  @NotNull
  public List<PropertyDescriptor> properties() {
    return properties == null ? Collections.<PropertyDescriptor>emptyList() : properties;
  }

  @NotNull
  public List<ObjectDescriptor> objects() {
    return objects == null ? Collections.<ObjectDescriptor>emptyList() : objects;
  }
}
