package org.jetbrains.plugins.sass.stdlib;

/**
 * Marks the package that holds sass_functions.scss, the declarations of Sass's built-in functions.
 */
public class SassScssStubMarker {
}
