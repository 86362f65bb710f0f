/*
 * Drives AbstractConsole in-process through a minimal subclass, the way a host program embeds it:
 * lines run with execute, results reach a ResultInterceptor, and variables are read and set
 * directly. Passwords come from a scripted AuthConsole instead of a terminal, and the keystore
 * tests build a real PKCS12 file in a per-test temporary folder. The assertions match the toString
 * text of the PGX objects bound as variables.
 */
package oracle.pgx.shell;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.sourceforge.argparse4j.ArgumentParsers;

import oracle.pgx.common.util.AuthConsole;

import org.codehaus.groovy.tools.shell.IO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console inside another program, as that program subclasses it, and its authentication.
 */
public class EmbeddingTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parses strictly with a parser built without argparse4j's help, because Args declares
     * -h/--help itself.
     */
    static class EmbeddedConsole extends AbstractConsole {
        EmbeddedConsole(ResultInterceptor interceptor, AuthConsole console, String... args) throws Exception {
            super(new IO(), Args.parse(args, true, ArgumentParsers.newFor("embedded").addHelp(false).build()), interceptor,
                    false, console);
        }

        @Override
        protected Class[] getCommands() {
            return new Class[0];
        }

        @Override
        protected String getHistoryFileName() {
            return ".embedded_history";
        }

        @Override
        protected String getInputPrompt() {
            return "> ";
        }

        @Override
        protected void printVersionBanner(IO io) {
        }
    }

    /**
     * Gives the same password to every prompt, keystore and secret store alike; the override of
     * readPassword bypasses the null console.
     */
    static AuthConsole answering(String password) {
        return new AuthConsole(null) {
            @Override
            public char[] readPassword(String prompt) {
                return password.toCharArray();
            }
        };
    }

    @Test
    public void programRunsLinesAndReadsResultsAndVariables() throws Exception {
        List<Object> results = new ArrayList<>();
        // Records each result and returns null, so the console prints nothing for it.
        EmbeddedConsole console = new EmbeddedConsole(result -> {
            results.add(result);
            return null;
        }, null, "--no_banner");
        console.start();
        // An assignment yields its value, so 42 is recorded.
        console.execute("x = 40 + 2");
        assertEquals(List.of(42), results);
        console.setVariable("y", 1);
        // The variable set from outside is visible to the next line: 42 + 1 gives 43.
        console.execute("x + y");
        assertEquals(43, results.get(1));
        console.removeVariable("y");
        assertNull(console.getVariable("y"));

        console.execute("def f() {");
        // The unclosed definition stays buffered; the check throws with the buffered text and, as
        // the next call passing shows, clears the buffer.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, console::expectCurrentBufferEmpty);
        assertThat(e.getMessage(), containsString("def f() {"));
        console.expectCurrentBufferEmpty();

        // Read before close, because close stops the embedded engine this object reports on.
        Object instance = console.getVariable("instance");
        console.close();
        assertThat(instance.toString(), containsString("embedded, engine stopped"));
    }

    @Test
    public void keystoreGivesTokenAndSecretStoreIsRegistered() throws Exception {
        String keystore = keystore("secret1");
        // One answer serves both the --keystore and --secret_store prompts because both name the
        // same file.
        EmbeddedConsole console = new EmbeddedConsole(AbstractConsole.DEFAULT_RESULT_INTERCEPTOR, answering("secret1"),
                "--no_banner", "--base_url", "http://localhost:7007", "--keystore", keystore, "--keystore_auth_token",
                "--secret_store", keystore);
        console.start();
        assertThat(console.getVariable("instance").toString(), containsString("password=****, access_token=****"));
        Object session = console.getVariable("session");
        assertThat(session.toString(), containsString("registered keystore " + keystore));
        console.close();
        // Closing the console destroys the session it created.
        assertThat(session.toString(), containsString("destroyed"));
    }

    @Test
    public void wrongKeystorePasswordOrBothCredentialsAreRefused() throws Exception {
        String keystore = keystore("secret1");
        EmbeddedConsole console = new EmbeddedConsole(AbstractConsole.DEFAULT_RESULT_INTERCEPTOR, answering("wrong"),
                "--keystore", keystore);
        // A wrong password passes the constructor and fails only at start, when the keystore is
        // opened.
        assertThat(assertThrows(IllegalArgumentException.class, console::start).getMessage(),
                containsString("cannot open keystore " + keystore));
        // --username with --keystore is refused earlier, by the constructor.
        assertThrows(IllegalArgumentException.class, () -> new EmbeddedConsole(AbstractConsole.DEFAULT_RESULT_INTERCEPTOR,
                answering("secret1"), "--username", "bob", "--keystore", keystore));
    }

    /**
     * A PKCS12 keystore holding the access token as keytool -importpass stores it.
     */
    private String keystore(String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        KeyStore.SecretKeyEntry token = new KeyStore.SecretKeyEntry(
                SecretKeyFactory.getInstance("PBE").generateSecret(new PBEKeySpec("token-1".toCharArray())));
        // The entry is protected by the store password too, since getPasswordFromKeystore opens
        // the entry with the same password as the store.
        store.setEntry("AuthorizationToken", token, new KeyStore.PasswordProtection(password.toCharArray()));
        // newFile fails if the file exists, so this runs once per test; the Rule gives each test a
        // fresh folder.
        File file = folder.newFile("keystore.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file.getPath();
    }
}
