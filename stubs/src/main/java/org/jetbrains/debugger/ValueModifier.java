// Stand-in for the host debugger's ValueModifier: marks what can change the values of its variables; a VM offers it
// only when it supports value modification (Vm.checkValueModifier).
package org.jetbrains.debugger;

public interface ValueModifier {
}
