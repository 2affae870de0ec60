// Stand-in for the host IDE's LocalInspectionToolSession: one run of the inspections over a file.
package com.intellij.codeInspection;

public class LocalInspectionToolSession {
}
