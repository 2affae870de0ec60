// Stand-in for the host's licensing component UltimateVerifier: it holds no private key, so it cannot sign; verify
// hands the challenge back unsigned, which never RSA-decodes to the challenge.
package com.intellij.ultimate;

import com.intellij.openapi.components.ServiceManager;
import org.jetbrains.annotations.NotNull;

import java.math.BigInteger;

public class UltimateVerifier {
  public static UltimateVerifier getInstance() {
    return ServiceManager.getService(UltimateVerifier.class);
  }

  /** Returns the signature of {@code challenge} as a decimal string; without a key this is the challenge itself. */
  @NotNull
  public String verify(@NotNull BigInteger challenge) {
    return challenge.toString();
  }
}
