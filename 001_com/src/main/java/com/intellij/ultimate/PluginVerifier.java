/*
 * Checks that a plugin can answer a random challenge using a fixed RSA public key. A random
 * 128-bit number is passed to the plugin's UltimateVerifier, and the returned string is decoded
 * with the stored public exponent and modulus. The result must equal the challenge. A mismatch or
 * any decoding exception shuts the application down, naming the calling plugin when its class
 * loader identifies it.
 */
package com.intellij.ultimate;

import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.util.ReflectionUtil;

import java.math.BigInteger;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.rsa.RSADecoder;

public class PluginVerifier {
  static {
    PUBLIC_MOD = new BigInteger("ba3da866372947f737c0120610ae281f1085659726cbd2b1288ac7a2b95acef7392d4c848d4cab7767c2c972bdf4e4f73482ef23fb31bf6dda4cbcbf82924d97", 16);
    PUBLIC_EXP = new BigInteger("10001", 16);
  }

  private PluginVerifier() {
  }

  public static BigInteger PUBLIC_MOD;
  public static BigInteger PUBLIC_EXP;

  /**
   * Skipped entirely in unit-test mode. The plugin named in the shutdown message comes from the
   * class loader of the class returned by ReflectionUtil.findCallerClass(1).
   */
  public static void verifyUltimatePlugin(@NotNull UltimateVerifier verifier) {
    final Application app = ApplicationManager.getApplication();
    if (app != null && app.isUnitTestMode()) return;
    // generate a random 128 bit number
    BigInteger test = new BigInteger(128, new Random(System.nanoTime()));
    // ask the plugin to embed it as a signature and return it to us
    String sig = verifier.verify(test);
    // verify that
    RSADecoder deco = new RSADecoder(PUBLIC_EXP, PUBLIC_MOD);
    try {
      BigInteger verified = new BigInteger(deco.decode(sig));
      if (!verified.equals(test)) {
        // The empty exception sends a mismatch into the same shutdown path as a decoding failure.
        throw new Exception();
      }
    } catch (Exception e) {
      final ClassLoader classLoader = ReflectionUtil.findCallerClass(1).getClassLoader();
      final PluginId pluginId = classLoader instanceof PluginClassLoader ? ((PluginClassLoader)classLoader).getPluginId() : null;
      final String name = pluginId != null ? pluginId.getIdString() : null;
      final String msg = "A plugin " + (name != null ? name : "has been detected which") +
                         " is incompatible with the current edition of IntelliJ IDEA. IntelliJ IDEA will now shutdown.";
      // Headless runs print the message to stderr and exit with status 1. Otherwise a dialog is
      // shown on the Swing event thread, and the application exits with status 0 once it is
      // dismissed.
      if (app != null && app.isHeadlessEnvironment()) {
        System.err.println(msg);
        System.exit(1);
        return;
      }
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          JOptionPane.showMessageDialog(null, msg);
          System.exit(0);
        }
      });
    }
  }
}
