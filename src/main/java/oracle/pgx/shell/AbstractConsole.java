/*
 * Builds and runs an interactive Groovy shell for PGX. It parses command-line arguments, registers
 * shell commands, optionally connects to an embedded or remote server, and exposes the instance,
 * session and analyst as script variables. `run` parses arguments and builds a subclass through
 * the supplied constructor function. `start` then does the setup in a fixed order: imports,
 * commands, connection, banner, result printing, and finally either a script or the read loop.
 * `close` releases the session or engine and may run twice, once directly and once from the
 * shutdown hook, so it tolerates repeated calls.
 */
package oracle.pgx.shell;

import groovy.lang.Binding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import jline.console.history.FileHistory;

import oracle.pgx.api.Analyst;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.common.util.AuthCertUtils;
import oracle.pgx.common.util.AuthConsole;
import oracle.pgx.common.util.NameValidator;
import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.config.InteractionMode;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import oracle.pgx.shell.commands.Cat;
import oracle.pgx.shell.commands.Cp;
import oracle.pgx.shell.commands.Head;
import oracle.pgx.shell.commands.Ls;
import oracle.pgx.shell.commands.Mv;
import oracle.pgx.shell.commands.Pwd;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.codehaus.groovy.tools.shell.ExitNotification;
import org.codehaus.groovy.tools.shell.IO;
import org.codehaus.groovy.tools.shell.InteractiveShellRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public abstract class AbstractConsole implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractConsole.class);
    public static final ResultInterceptor DEFAULT_RESULT_INTERCEPTOR = new DefaultResultInterceptor();
    public static final String STANDARD_RESULT_PROMPT = "==> ";
    /**
     * Static, so it serialises instance creation and engine startup across every console in the
     * same JVM.
     */
    private static final Object STARTUP_LOCK = new Object();
    protected final Shell groovy;
    protected final Binding binding;
    protected final IO io;
    protected final Args args;
    protected final ResultInterceptor interceptor;
    protected final boolean interactive;
    protected final AuthConsole console;
    /**
     * The runner, instance and session are only set by `start`. The instance and session stay null
     * when `noConnect` is given, and `close` checks for that.
     */
    protected InteractiveShellRunner runner;
    protected ServerInstance instance;
    protected PgxSession session;

    public AbstractConsole(IO io, Args args, ResultInterceptor interceptor, boolean interactive, AuthConsole console) {
        this.io = io;
        this.args = args;
        this.interceptor = interceptor;
        this.interactive = interactive;
        this.console = console;

        // Basic and certificate authentication are mutually exclusive, so this combination is
        // rejected before any shell state is built.
        if (args.username != null && StringUtils.isNotEmpty(args.keystore)) {
            throw new IllegalArgumentException("cannot set both username (basic auth) and keystore (certificate auth)");
        }
        this.binding = new Binding();
        this.groovy = new Shell(binding, io);
        // results are ignored until start() installs the printing result hook
        this.groovy.setResultHook(new IgnoreResult(groovy));
    }

    /**
     * Subclasses supply their own command classes. These are registered after the Unix file
     * commands, so they are added on top of them.
     */
    protected abstract Class[] getCommands();

    protected abstract String getHistoryFileName();

    protected abstract String getInputPrompt();

    protected abstract void printVersionBanner(IO io) throws ExecutionException, InterruptedException;

    protected String[] getInitialImports() {
        return new String[]{
                "java.util.concurrent.TimeUnit",
                "org.apache.commons.io.*",
                "org.apache.log4j.*",
                "oracle.pgx.common.*",
                "oracle.pgx.common.auth.*",
                "oracle.pgx.common.mutations.*",
                "oracle.pgx.common.types.*",
                "oracle.pgx.api.*",
                "oracle.pgx.api.admin.*",
                "oracle.pgx.config.*",
                "oracle.pgx.api.filter.*",
                "oracle.pgx.api.PgxGraph.SortOrder",
                "oracle.pgx.api.PgxGraph.Degree",
                "oracle.pgx.api.PgxGraph.Mode",
                "oracle.pgx.api.PgxGraph.SelfEdges",
                "oracle.pgx.api.PgxGraph.MultiEdges",
                "oracle.pgx.api.PgxGraph.TrivialVertices"
        };
    }

    /**
     * Registered only on Unix-like systems, as `start` checks `SystemUtils.IS_OS_UNIX` first.
     */
    protected Class[] getUnixCommands() {
        return new Class[]{Cat.class, Cp.class, Ls.class, Mv.class, Pwd.class, Head.class};
    }

    public void start() throws InterruptedException, ExecutionException, IOException {
        // The default imports are skipped in no-connect mode, leaving a plain Groovy shell without
        // the PGX API names.
        if (!args.noConnect) {
            for (String imp : getInitialImports()) {
                groovy.execute("import " + imp);
            }
        }

        if (SystemUtils.IS_OS_UNIX) {
            registerCommands(getUnixCommands());
        }
        registerCommands(getCommands());

        if (!args.noConnect) {
            // The session depends on the instance, and the shutdown hook is registered only once
            // both exist. If connecting throws, no hook is added and the exception leaves `start`.
            instance = initInstance(args);
            session = initSession(instance, args);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> close()));

            Analyst analyst = session.createAnalyst();

            binding.setVariable("instance", instance);
            binding.setVariable("session", session);
            binding.setVariable("analyst", analyst);

        }

        if (!args.noBanner) {
            io.out.println();
            printVersionBanner(io);
            printHelpInfo(io);
        }

        if (args.scriptArgs != null) {
            binding.setVariable("args", args.scriptArgs);
        }

        // if we don't want to print the banner, it is likely that we are not interested in
        // the additional information about the variables, so just suppress it
        if (!args.noBanner && !args.noConnect) {
            // just a nice-to-have: highlight the variable names in bold
            if (SystemUtils.IS_OS_WINDOWS) {
                io.out.println("variables instance, session and analyst ready to use");
            } else {
                io.out.println("variables @|BOLD instance|@, @|BOLD session|@ and @|BOLD analyst|@ ready to use");
            }
        }

        // From here on, each evaluated result is printed after the `==> ` prompt, passed through
        // the interceptor and limited to `args.maxOutputLines` lines.
        groovy.setResultHook(new OnResult(groovy, io, STANDARD_RESULT_PROMPT, interceptor, args.maxOutputLines));
        // History is cleared on the shell itself; the interactive runner receives its own
        // file-backed history below.
        groovy.setHistory(null);
        if (interactive) {
            runner = new InteractiveShellRunner(groovy, new Prompt(groovy, getInputPrompt()));
            runner.setErrorHandler(new OnError(runner, io, args.stacktrace));

            createHistoryFile(io, runner);

            // A script is loaded through the shell's `:load` command. Unless `keepRunning` is set,
            // `start` returns here without entering the read loop, so the interrupt handler is
            // never installed for script-only runs.
            if (args.script != null) {
                groovy.execute(":load " + args.script.getAbsolutePath());
                if (!args.keepRunning) {
                    return;
                }
            }

            // allow Ctrl+C to kill last command and go back to prompt
            setupInterruptHandler(Thread.currentThread());

            try {
                // Blocks, reading and evaluating lines until the user exits.
                runner.run();
            } catch (ExitNotification e) {
                // :exit ends the shell loop
            }
        }
    }

    /**
     * The history file lives in the user's home directory under the subclass-chosen name. A
     * shutdown hook flushes it, so history is saved however the JVM ends. If the file cannot be
     * opened, only a warning is printed and the shell runs without persistent history.
     */
    private void createHistoryFile(IO io, InteractiveShellRunner runner) {
        try {
            // Uses the default location for shell history
            String userHome = System.getProperty("user.home");
            // The home directory comes from a system property, so it is validated before being
            // used to build a path.
            NameValidator.validateDirectoryPath(userHome);
            File historyFile = Paths.get(userHome).resolve(getHistoryFileName()).toFile();
            FileHistory fileHistory = new FileHistory(historyFile);
            runner.setHistory(fileHistory);
            Runnable hook = () -> {
                try {
                    fileHistory.flush();
                    LOG.debug("the shell history file was saved to {}", historyFile.getAbsolutePath());
                } catch (IOException e) {
                    LOG.warn("something went wrong while saving the shell history file", e);
                }
            };
            Runtime.getRuntime().addShutdownHook(new Thread(hook, "shell-shut-down-hook"));
        } catch (IOException e) {
            io.err.println("[warning] unable to create history file: " + getHistoryFileName());
        }
    }

    private void registerCommands(Class[] commands) {
        for (Class<?> cmd : commands) {
            groovy.execute(":register " + cmd.getName());
        }
    }

    /**
     * Delegates to the shell. Callers driving the console programmatically use it to check that no
     * multi-line input is still pending.
     */
    public void expectCurrentBufferEmpty() {
        groovy.expectCurrentBufferEmpty();
    }

    public void execute(String line) {
        groovy.execute(line);
    }

    /**
     * Gets the variable with the given name or null if doesn't exist
     *
     * @param name
     *            the variable name
     */
    public Object getVariable(String name) {
        if (getBinding().hasVariable(name)) {
            return getBinding().getVariable(name);
        }
        return null;
    }

    /**
     * Sets the variable with the given name and value
     *
     * @param name
     *            the variable name
     * @param value
     *            the variable value
     */
    public void setVariable(String name, Object value) {
        getBinding().setVariable(name, value);
    }

    /**
     * Removes the variable with the given name (if it exists)
     *
     * @param name
     *            the variable name
     */
    public void removeVariable(String name) {
        // Removing an absent name is a no-op, because it removes from the binding's variable map
        // directly.
        getBinding().getVariables().remove(name);
    }

    /**
     * Returns the binding
     *
     * @return the binding
     */
    public Binding getBinding() {
        // Reads the binding from the interpreter's context rather than the `binding` field, so
        // variable access goes through whatever the interpreter currently uses.
        return groovy.getInterp().getContext();
    }

    private static void setupInterruptHandler(Thread mainThread) {
        // SIGINT is routed to a handler given the main thread, so Ctrl+C targets the running
        // command instead of ending the JVM.
        Signal.handle(new Signal("INT"), new CtrlCHandler(mainThread));
    }

    private ServerInstance initInstance(Args args) throws ExecutionException, IOException, InterruptedException {
        // In client mode a PGX config file is rejected, because only an embedded engine is started
        // from it further down.
        if (args.baseUrl == Pgx.EMBEDDED_URL) {
            LOG.info("no base URL provided, will launch PGX embedded");
        } else if (args.pgxConf != null) {
            throw new IllegalArgumentException("cannot set PGX config in client (remote) mode");
        }
        // The truststore is set as a JVM-wide system property, so it affects every TLS connection
        // made in this process.
        if (StringUtils.isNotEmpty(args.truststore)) {
            System.setProperty("javax.net.ssl.trustStore", args.truststore);
        }
        String password = null;
        // Exactly one prompt happens: for the user's password with basic auth, or for the keystore
        // password with certificate auth. A null char array leaves the password null.
        if (args.username != null) {
            char[] passwordArray = getUsernamePassword(args.username);
            password = (passwordArray != null) ? new String(passwordArray) : null;
        } else if (StringUtils.isNotEmpty(args.keystore)) {
            char[] passwordArray = getKeyStorePassword(args.keystore);
            password = (passwordArray != null) ? new String(passwordArray) : null;
        }
        String token = null;
        // The access token is read from the keystore entry named "AuthorizationToken", opened with
        // the same password just prompted for. This happens only when a base URL, a keystore and
        // the token flag are all present.
        if (StringUtils.isNotEmpty(args.baseUrl) && StringUtils.isNotEmpty(args.keystore) && args.keystoreAuthToken) {
            try {
                token = AuthCertUtils.getPasswordFromKeystore(args.keystore,
                        password == null ? null : password.toCharArray(), "AuthorizationToken");
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
                LOG.error(e.getMessage());
                String message = "error reading authentication token from keystore " + args.keystore;
                printLineToConsole(message);
                throw new ExecutionException(message, e);
            }

        }
        ServerInstance instance;
        // Creating the instance and starting the engine is a check-then-act step. Holding the lock
        // keeps two consoles from both seeing the engine stopped and both starting it.
        synchronized (STARTUP_LOCK) {
            ClientConfigBuilder builder = ClientConfigBuilder.forBaseUrl(args.baseUrl).setUsername(args.username)
                    .setPrefetchSize(args.prefetchSize).setUploadBatchSize(args.uploadBatchSize)
                    .setRemoteFutureTimeout(args.remoteFutureTimeoutMillis)
                    .setRemoteFuturePendingRetryInterval(args.pendingRetryIntervalMillis)
                    .setEnableCctrace(args.cctrace).setMaxClientHttpConnections(args.maxConnections)
                    .setClientServerInteractionMode(InteractionMode.valueOf(args.interactionMode.toUpperCase()))
                    .setPassword(password).setAccessToken(token);

            instance = Pgx.getInstance(builder.build());

            // Only an embedded engine that is not yet running is started. A remote instance, or an
            // engine started earlier in this JVM, is used as-is.
            if (instance.isEmbeddedInstance() && !instance.isEngineRunning()) {
                if (args.pgxConf != null) {
                    // The config stream is closed by try-with-resources once `startEngine` has
                    // read it.
                    try (InputStream is = new FileInputStream(args.pgxConf)) {
                        instance.startEngine(is);
                    }
                } else {
                    instance.startEngine();
                }
            }
        }
        return instance;
    }

    private static void printLineToConsole(String message) {
        // `System.console()` is null when the JVM has no terminal, for example with redirected
        // input. The message then only reaches the log and the thrown exception.
        java.io.Console console = System.console();
        if (console != null) {
            console.printf("%s\n", message);
        }
    }

    private char[] getKeyStorePassword(String keystore) throws ExecutionException {
        try {
            // Any failure opening the keystore, including a wrong password, becomes an
            // `IllegalArgumentException` that names the keystore path.
            return AuthCertUtils.checkJksKeystorePassword(keystore, console, true);
        } catch (Exception e) {
            LOG.error(e.getMessage());
            throw new IllegalArgumentException("cannot open keystore " + keystore, e);
        }
    }

    private char[] getUsernamePassword(String username) throws ExecutionException {
        try {
            // Only `UnsupportedOperationException` is translated into an `ExecutionException`; any
            // other exception from the prompt propagates unchanged.
            return AuthCertUtils.promptUserForPassword("enter password for user " + username
                    + " (press Enter for no password)", console);
        } catch (UnsupportedOperationException e) {
            LOG.error(e.getMessage());
            String message = "cannot authenticate user " + username;
            printLineToConsole(message);
            throw new ExecutionException(message, e);
        }
    }

    private PgxSession initSession(ServerInstance instance, Args args)
            throws ExecutionException, InterruptedException {
        // Both timeouts are given in seconds and passed straight through from the arguments.
        PgxSession session = instance.createSession("pgxShell", args.idleTimeoutSecs, args.taskTimeoutSecs,
                TimeUnit.SECONDS);

        // Register predefined keystore.
        String secretStore = args.secretStore;
        // The optional secret store is registered on the session, with its password prompted for
        // in the same way as a certificate keystore.
        if (secretStore != null) {
            session.registerKeystore(secretStore, getKeyStorePassword(secretStore));
        }

        return session;
    }

    public static void run(String[] strArgs, BiFunction<IO, Args, AbstractConsole> constructor) {

        Args args = null;
        try {
            // The parser's built-in help is disabled, so `--help` is handled by the `args.help`
            // check below.
            ArgumentParser parser = ArgumentParsers.newFor("pgx").addHelp(false).build();
            args = Args.parse(strArgs, true, parser);
            if (args.version) {
                parser.printVersion();
                System.exit(0);
            } else if (args.help) {
                parser.printHelp();
                System.exit(0);
            }
        } catch (ArgumentParserException e) {
            // A parse error is reported by the parser itself, then the process exits with status
            // -1.
            e.getParser().handleError(e);
            System.exit(-1);
        }

        try {
            IO io = new IO(System.in, System.out, System.err);
            // The subclass is built through the supplied function. Any throwable from building,
            // starting or closing is printed and ends the process with status -1.
            AbstractConsole console = constructor.apply(io, args);
            console.start();
            console.close();
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    protected static String makeRed(String str) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return str;
        } else {
            // Wraps the text in the same `@|...|@` markup the banner lines use; for example,
            // `makeRed("failed")` returns `"@|RED failed|@"`.
            return "@|RED " + str + "|@";
        }
    }

    private void printHelpInfo(IO io) {
        if (SystemUtils.IS_OS_WINDOWS) {
            io.out.println("type :help for available commands");
        } else {
            // just a nice-to-have: highlight the :help command in bold
            io.out.println("type @|BOLD :help|@ for available commands");
        }
    }

    @Override
    public synchronized void close() {
        if (instance != null) {
            if (!instance.isEmbeddedInstance()) {
                if (session != null) {
                    session.destroyAsync();
                    session = null;
                }
            } else {
                try {
                    instance.shutdownEngineNowIfRunning();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
