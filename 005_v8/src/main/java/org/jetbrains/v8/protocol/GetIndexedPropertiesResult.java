package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * One of: ranges (flat [from, to) pairs when the slice is larger than the bucket threshold), values (texts of the
 * elements when a component type was asked), or properties (one per element).
 */
public final class GetIndexedPropertiesResult {
  /**
   * Flat pairs: [0, 100, 100, 200] means [0, 100) and [100, 200).
   */
  private int[] ranges;
  private List<String> values;
  private List<PropertyDescriptor> properties;
  private List<ObjectDescriptor> objects;

  /**
   * Unlike objects, these three stay null when absent. Which one is non-null tells which form came
   * back.
   */
  @Nullable
  public int[] ranges() {
    return ranges;
  }

  @Nullable
  public List<String> values() {
    return values;
  }

  @Nullable
  public List<PropertyDescriptor> properties() {
    return properties;
  }

  @NotNull
  public List<ObjectDescriptor> objects() {
    return objects == null ? Collections.<ObjectDescriptor>emptyList() : objects;
  }
}
