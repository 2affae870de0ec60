// Stand-in for the host's RSADecoder: textbook RSA with a public key, m = c^e mod n.
package org.jetbrains.rsa;

import org.jetbrains.annotations.NotNull;

import java.math.BigInteger;

public class RSADecoder {
  private final BigInteger myExponent;
  private final BigInteger myModulus;

  public RSADecoder(@NotNull BigInteger exponent, @NotNull BigInteger modulus) {
    myExponent = exponent;
    myModulus = modulus;
  }

  /** Decodes a signature given as a decimal string; returns the decoded number as a decimal string. */
  @NotNull
  public String decode(@NotNull String signature) {
    return new BigInteger(signature).modPow(myExponent, myModulus).toString();
  }
}
