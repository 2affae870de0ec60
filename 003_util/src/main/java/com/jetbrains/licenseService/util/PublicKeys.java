package com.jetbrains.licenseService.util;

import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * The key that license server replies and certificates are verified with. The real server key is
 * not part of this source: the key here is made at start-up and its private half is dropped at
 * once, so nothing can sign for it and every signature check is refused.
 */
public class PublicKeys {
  /**
   * Built once when the class loads, so every verifier made in one run checks against the same
   * key.
   */
  public static final PublicKey SERVER_CERT_SIGNATURE_PUBLIC_KEY = createUnsignableKey();

  private static PublicKey createUnsignableKey() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // RSA at 2048 bits matches the SHA1withRSA verifier below; the private half is never kept,
      // so no signature made elsewhere can match this key.
      generator.initialize(2048);
      return generator.generateKeyPair().getPublic();
    }
    catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide RSA key pair generation, so this is not expected to be
      // reached.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns a new Signature on each call; the caller feeds the signed bytes with update() and then
   * calls verify().
   */
  public static Signature createVerifyingSignature() throws NoSuchAlgorithmException, InvalidKeyException {
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initVerify(SERVER_CERT_SIGNATURE_PUBLIC_KEY);
    return signature;
  }
}
