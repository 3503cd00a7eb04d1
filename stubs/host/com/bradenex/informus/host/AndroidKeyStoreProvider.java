// Stand-in for the device's "AndroidKeyStore" JCA provider, written for this project, with only the
// services that online.devliving:securedpreferencestore:0.7.3 asks for on API 23 and later:
// KeyStore "AndroidKeyStore" and KeyGenerator "AES" (initialised with a KeyGenParameterSpec).
// Keys live in memory for the life of the JVM and are ordinary AES keys, so the library's
// Cipher "AES/GCM/NoPadding" (default providers) works with them.
package com.bradenex.informus.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "AndroidKeyStore";

    // alias -> entry; shared by every KeyStore instance, as on a device.
    private static final Map<String, StoredKey> KEYS = new LinkedHashMap<>();

    @SuppressWarnings("deprecation")
    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "In-memory stand-in for the device's AndroidKeyStore");
        putService(new Direct(this, "KeyStore", NAME, InMemoryKeyStore.class.getName()) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new InMemoryKeyStore();
            }
        });
        putService(new Direct(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName()) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /**
     * Registers the provider first in the provider list, once per JVM.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        }
    }

    /**
     * Forgets every stored key, like clearing the device's key store.
     */
    public static void clearKeys() {
        synchronized (KEYS) {
            KEYS.clear();
        }
    }

    /**
     * The aliases that currently hold a key.
     */
    public static ArrayList<String> storedAliases() {
        synchronized (KEYS) {
            return new ArrayList<>(KEYS.keySet());
        }
    }

    private static final class StoredKey {
        final Key key;
        final Date created = new Date();

        StoredKey(Key key) {
            this.key = key;
        }
    }

    // Services are created directly, so class loading by name (and so the class loader that
    // loaded this provider) does not matter.
    private abstract static class Direct extends Service {
        Direct(Provider provider, String type, String algorithm, String className) {
            super(provider, type, algorithm, className, null, null);
        }
    }

    /**
     * KeyStore "AndroidKeyStore": only key entries, no certificates; load(null) only.
     */
    public static final class InMemoryKeyStore extends KeyStoreSpi {

        private static StoredKey stored(String alias) {
            synchronized (KEYS) {
                return alias == null ? null : KEYS.get(alias);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            StoredKey entry = stored(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException {
            StoredKey entry = stored(alias);
            if (entry == null) {
                return null;
            }
            if (entry.key instanceof SecretKey) {
                return new KeyStore.SecretKeyEntry((SecretKey) entry.key);
            }
            throw new KeyStoreException("Unsupported entry for alias " + alias);
        }

        @Override
        public boolean engineEntryInstanceOf(String alias, Class<? extends KeyStore.Entry> entryClass) {
            StoredKey entry = stored(alias);
            return entry != null && entryClass == KeyStore.SecretKeyEntry.class && entry.key instanceof SecretKey;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredKey entry = stored(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are supported");
            }
            synchronized (KEYS) {
                KEYS.put(alias, new StoredKey(key));
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(storedAliases());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return stored(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return stored(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("AndroidKeyStore loads only from null");
            }
        }
    }

    /**
     * KeyGenerator "AES". Initialised with an android.security.keystore.KeyGenParameterSpec it
     * stores the new key under the spec's alias. Initialised with a key size only it behaves like
     * a plain AES generator and stores nothing, so a default lookup of "AES" that lands here still
     * works.
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private String alias;
        private int keySize = 128;
        private SecureRandom random;

        /**
         * Without a spec, this generator falls back to a plain 128-bit AES generator that stores
         * nothing; the device provider instead refuses to initialise without a
         * KeyGenParameterSpec.
         */
        @Override
        protected void engineInit(SecureRandom random) {
            this.alias = null;
            this.keySize = 128;
            this.random = random;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Read through reflection so this class does not depend on the android classes (or
            // on which class loader holds them).
            Object alias = call(params, "getKeystoreAlias");
            if (!(alias instanceof String) || ((String) alias).isEmpty()) {
                throw new InvalidAlgorithmParameterException(
                        "Expected an android.security.keystore.KeyGenParameterSpec with an alias");
            }
            // Only the alias and key size are read from the spec. Its purposes, block modes,
            // paddings and user-authentication settings are ignored, so nothing here limits how
            // the key may be used, unlike the device key store, which enforces those settings each
            // time the key is used.
            Object size = call(params, "getKeySize");
            int bits = size instanceof Integer && (Integer) size > 0 ? (Integer) size : 128;
            checkSize(bits);
            this.alias = (String) alias;
            this.keySize = bits;
            this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            try {
                checkSize(keysize);
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            this.alias = null;
            this.keySize = keysize;
            this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            (random != null ? random : new SecureRandom()).nextBytes(bytes);
            // The key is a plain SecretKeySpec whose getEncoded returns the raw bytes. A key from
            // the device key store cannot be extracted and gives null there, so code that reads
            // the key material works here but not on a device.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) {
                synchronized (KEYS) {
                    KEYS.put(alias, new StoredKey(key));
                }
            }
            return key;
        }

        private static void checkSize(int bits) throws InvalidAlgorithmParameterException {
            if (bits != 128 && bits != 192 && bits != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + bits);
            }
        }

        private static Object call(Object target, String method) {
            if (target == null) {
                return null;
            }
            try {
                Method m = target.getClass().getMethod(method);
                return m.invoke(target);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
