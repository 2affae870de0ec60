// Stand-in for the host IDE's PsiDirectory: the PSI of one folder.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
}
