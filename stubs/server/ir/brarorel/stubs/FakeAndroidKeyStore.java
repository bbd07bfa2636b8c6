// STAND-IN for the device keystore (AndroidKeyStore, a device part that Robolectric lacks).
package ir.brarorel.stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * In-memory stand-in for Android's "AndroidKeyStore" JCA provider (Robolectric has none), enough for
 * androidx.security MasterKey (AES256_GCM) + EncryptedSharedPreferences (Tink's AndroidKeystoreKmsClient).
 * Keys are plain AES SecretKeySpecs, so SunJCE's AES/GCM/NoPadding can use them.
 * KeyGenParameterSpec is read by reflection so this works whichever class loader loaded it
 * (Robolectric's sandbox loader or the system loader).
 */
public final class FakeAndroidKeyStore {
  public static final String NAME = "AndroidKeyStore";
  /**
   * Keys live only in this static map, so they vanish when the JVM exits, unlike the device
   * keystore, which keeps them across process restarts.
   */
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  private FakeAndroidKeyStore() {}

  /** Registers the provider (idempotent); call before anything creates a MasterKey. */
  public static synchronized void install() {
    Provider existing = Security.getProvider(NAME);
    if (existing != null && existing.getClass().getName().equals(ProviderImpl.class.getName())) {
      if (existing.getClass() == ProviderImpl.class) return;
      Security.removeProvider(NAME); // registered from another Robolectric sandbox class loader
    }
    Security.addProvider(new ProviderImpl());
  }

  public static final class ProviderImpl extends Provider {
    public ProviderImpl() {
      super(NAME, "1.0", "in-memory AndroidKeyStore stand-in for JVM tests");
      put("KeyStore.AndroidKeyStore", KeyStoreImpl.class.getName());
      put("KeyGenerator.AES", AesKeyGenerator.class.getName());
      put("KeyGenerator.HmacSHA256", HmacKeyGenerator.class.getName());
    }
  }

  public static final class KeyStoreImpl extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    /**
     * This gives the time of the call, not when the key was made, unlike the device keystore,
     * which reports the stored creation date.
     */
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
    @Override public void engineLoad(KeyStore.LoadStoreParameter param) {}
  }

  abstract static class BaseKeyGenerator extends KeyGeneratorSpi {
    private final String jceAlgorithm;
    private String alias;
    private int keySize;
    private SecureRandom random;

    BaseKeyGenerator(String jceAlgorithm, int defaultKeySize) { this.jceAlgorithm = jceAlgorithm; this.keySize = defaultKeySize; }

    @Override protected void engineInit(SecureRandom random) { this.random = random; }
    @Override protected void engineInit(int keySize, SecureRandom random) { this.keySize = keySize; this.random = random; }
    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // android.security.keystore.KeyGenParameterSpec: getKeystoreAlias(), getKeySize()
      try {
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
        // Only the alias and size are read; purposes, block modes and authentication settings are
        // ignored, so no use of the key is restricted as it is on a device.
        int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
        if (size > 0) keySize = size;
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("expected a KeyGenParameterSpec, got " + params, e);
      }
      this.random = random;
    }
    @Override protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator real = KeyGenerator.getInstance(jceAlgorithm); // SunJCE
        if (random != null) real.init(keySize, random); else real.init(keySize);
        // This key carries its raw bytes, whereas a device keystore key returns null from
        // getEncoded.
        SecretKey key = real.generateKey();
        if (alias != null) KEYS.put(alias, key);
        return key;
      } catch (java.security.GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class AesKeyGenerator extends BaseKeyGenerator { public AesKeyGenerator() { super("AES", 256); } }
  public static final class HmacKeyGenerator extends BaseKeyGenerator { public HmacKeyGenerator() { super("HmacSHA256", 256); } }
}
