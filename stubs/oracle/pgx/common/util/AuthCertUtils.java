// Stand-in for the PGX client library: asks for passwords and opens keystores (JKS or PKCS12) with the JDK.
package oracle.pgx.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public final class AuthCertUtils {

    /**
     * Asks for a password; Enter alone means none, and gives null.
     */
    public static char[] promptUserForPassword(String prompt, AuthConsole console) {
        char[] password = console.readPassword(prompt);
        return password == null || password.length == 0 ? null : password;
    }

    /**
     * Asks for the password of a keystore and opens the keystore with it to check it.
     *
     * @param allowEmpty whether Enter alone may be tried as the password
     * @return the password
     */
    public static char[] checkJksKeystorePassword(String keystore, AuthConsole console, boolean allowEmpty)
            throws GeneralSecurityException, IOException {
        char[] password = console.readPassword("enter password for keystore " + keystore);
        if (password == null || (password.length == 0 && !allowEmpty)) {
            throw new IllegalArgumentException("no password given for keystore " + keystore);
        }
        KeyStore.getInstance(new File(keystore), password);
        return password;
    }

    /**
     * Reads the secret (as keytool -importpass stores it) under the given alias of a keystore.
     */
    public static String getPasswordFromKeystore(String keystore, char[] password, String alias)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException {
        try {
            KeyStore.Entry entry = KeyStore.getInstance(new File(keystore), password)
                    .getEntry(alias, new KeyStore.PasswordProtection(password));
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("no secret " + alias + " in keystore " + keystore);
            }
            return new String(((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded(), StandardCharsets.UTF_8);
        } catch (IOException | UnrecoverableEntryException e) {
            throw new KeyStoreException(e);
        }
    }
}
