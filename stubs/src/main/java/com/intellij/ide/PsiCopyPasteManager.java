// Stand-in for the host IDE's PsiCopyPasteManager: reads PSI elements cut or copied to the IDE clipboard; MyTransferable
// carries them there.
package com.intellij.ide;

import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class PsiCopyPasteManager {
  private static final PsiCopyPasteManager ourInstance = new PsiCopyPasteManager();

  @NotNull
  public static PsiCopyPasteManager getInstance() {
    return ourInstance;
  }

  /**
   * The elements of the IDE clipboard's PsiElement[] flavour, or null; {@code copied[0]} tells whether they were copied
   * rather than cut.
   */
  @Nullable
  public PsiElement[] getElements(@Nullable boolean[] copied) {
    Transferable contents = CopyPasteManager.getInstance().getContents();
    if (contents == null) return null;
    for (DataFlavor flavor : contents.getTransferDataFlavors()) {
      if (flavor.getRepresentationClass() != PsiElement[].class) continue;
      try {
        PsiElement[] elements = (PsiElement[])contents.getTransferData(flavor);
        if (copied != null) copied[0] = elements.length == 0 || !CopyPasteManager.getInstance().isCutElement(elements[0]);
        return elements;
      }
      catch (UnsupportedFlavorException | IOException e) {
        return null;
      }
    }
    return null;
  }

  /** Clipboard content holding PSI elements. */
  public static class MyTransferable implements Transferable {
    private static final DataFlavor FLAVOR = new DataFlavor(PsiElement[].class, "PSI elements");
    private final PsiElement[] myElements;

    public MyTransferable(@NotNull PsiElement[] elements) {
      myElements = elements;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return FLAVOR.equals(flavor);
    }

    @NotNull
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
      return myElements;
    }
  }
}
