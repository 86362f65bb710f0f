/*
 * Declares the shell's command-line options on an argparse4j parser and reads them into the public
 * fields of a new Args, each field matched by its @Arg dest or by its own name where no dest is
 * given. Boolean flags use storeTrue and so default to false; base_url, interaction_mode,
 * stacktrace and max_output_lines get defaults, and the other options stay null when absent. A
 * strict parse fails with ArgumentParserException on an unknown option, while a lenient one skips
 * it. The caller supplies the parser, so it chooses the program name and whether argparse4j adds
 * its own help.
 */
package oracle.pgx.shell;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.argparse4j.annotation.Arg;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.api.Pgx;
import oracle.pgx.config.InteractionMode;

/**
 * The command line of the shell.
 */
public class Args {
    @Arg(dest = "base_url")
    public String baseUrl;
    /**
     * Only accepted with the embedded engine: ShellTest shows that a remote base_url together with
     * this option ends the shell with an error.
     */
    @Arg(dest = "pgx_conf")
    public String pgxConf;
    /**
     * Cannot be combined with --keystore; EmbeddingTest shows the console constructor refusing the
     * pair with IllegalArgumentException.
     */
    @Arg
    public String username;
    @Arg
    public String keystore;
    @Arg
    public String truststore;
    @Arg(dest = "keystore_auth_token")
    public boolean keystoreAuthToken;
    @Arg(dest = "secret_store")
    public String secretStore;
    @Arg(dest = "prefetch_size")
    public Integer prefetchSize;
    @Arg(dest = "upload_batch_size")
    public Integer uploadBatchSize;
    @Arg(dest = "remote_future_timeout")
    public Integer remoteFutureTimeoutMillis;
    @Arg(dest = "remote_future_pending_retry_interval")
    public Integer pendingRetryIntervalMillis;
    @Arg
    public boolean cctrace;
    @Arg(dest = "max_client_http_connections")
    public Integer maxConnections;
    /**
     * Kept as a string, and no choices are set, so parsing accepts any text; ShellTest shows
     * polling arriving as POLLING.
     */
    @Arg(dest = "interaction_mode")
    public String interactionMode;
    /**
     * In seconds, like the next field, as ShellTest's "idle timeout=60 SECONDS" shows.
     */
    @Arg(dest = "idle_timeout")
    public Long idleTimeoutSecs;
    @Arg(dest = "task_timeout")
    public Long taskTimeoutSecs;
    @Arg(dest = "no_connect")
    public boolean noConnect;
    @Arg(dest = "no_banner")
    public boolean noBanner;
    @Arg(dest = "keep_running")
    public boolean keepRunning;
    /**
     * Parsed by Stacktrace constant name, so a value such as MAYBE fails the parse; OnError prints
     * traces for ON, asks for ASK and skips them for OFF.
     */
    @Arg
    public Stacktrace stacktrace;
    @Arg(dest = "max_output_lines")
    public int maxOutputLines;
    @Arg
    public boolean version;
    @Arg
    public boolean help;
    @Arg
    public File script;
    @Arg(dest = "script_args")
    public List<String> scriptArgs;

    /**
     * Declares the options on the parser and reads the command line with it.
     *
     * @param strict whether an unknown option is an error, rather than left out
     */
    public static Args parse(String[] strArgs, boolean strict, ArgumentParser parser) throws ArgumentParserException {
        // The version text is only stored on the parser; --version below is a plain flag, so
        // printing and exiting are up to the code that reads Args.
        parser.version(Console.VERSION).description("Groovy shell for PGX");
        parser.addArgument("--base_url").setDefault(Pgx.EMBEDDED_URL).help("URL of the PGX server (default: embedded PGX)");
        parser.addArgument("--pgx_conf").help("config file of the embedded PGX engine");
        parser.addArgument("--username").help("user to authenticate as; the password is asked for");
        parser.addArgument("--keystore").help("keystore of the client certificate; its password is asked for");
        parser.addArgument("--truststore").help("truststore of the server certificate");
        parser.addArgument("--keystore_auth_token").action(Arguments.storeTrue())
                .help("read the access token from the keystore (remote PGX)");
        parser.addArgument("--secret_store").help("keystore to register with the session; its password is asked for");
        parser.addArgument("--prefetch_size").type(Integer.class).help("number of items the client fetches at once");
        parser.addArgument("--upload_batch_size").type(Integer.class).help("number of items the client uploads at once");
        parser.addArgument("--remote_future_timeout").type(Integer.class).help("timeout of remote requests in ms");
        parser.addArgument("--remote_future_pending_retry_interval").type(Integer.class)
                .help("interval between checks of a pending remote request in ms");
        parser.addArgument("--cctrace").action(Arguments.storeTrue()).help("trace the client's calls");
        parser.addArgument("--max_client_http_connections").type(Integer.class).help("most HTTP connections of the client");
        parser.addArgument("--interaction_mode").setDefault("blocking")
                .help("client-server interaction mode, one of " + Arrays.toString(InteractionMode.values()));
        parser.addArgument("--idle_timeout").type(Long.class).help("idle timeout of the session in seconds");
        parser.addArgument("--task_timeout").type(Long.class).help("task timeout of the session in seconds");
        parser.addArgument("--no_connect").action(Arguments.storeTrue()).help("start without connecting to PGX");
        parser.addArgument("--no_banner").action(Arguments.storeTrue()).help("start without the banner");
        parser.addArgument("--keep_running").action(Arguments.storeTrue()).help("stay at the prompt after the script");
        parser.addArgument("--stacktrace").type(Stacktrace.class).setDefault(Stacktrace.OFF)
                .help("print the stack trace of an error, or ask");
        parser.addArgument("--max_output_lines").type(Integer.class).setDefault(Integer.MAX_VALUE)
                .help("most lines printed of a result");
        parser.addArgument("--version").action(Arguments.storeTrue()).help("print the version and exit");
        // Declared here, so the parser passed in must be built with addHelp(false), as
        // EmbeddingTest does, or argparse4j meets -h/--help twice.
        parser.addArgument("-h", "--help").action(Arguments.storeTrue()).help("print this help and exit");
        // With nargs ? and *, "run.groovy a b" gives script run.groovy and scriptArgs [a, b]; the
        // first positional is always the script.
        parser.addArgument("script").nargs("?").type(File.class).help("Groovy script to run");
        parser.addArgument("script_args").nargs("*").help("arguments of the script, bound to args");

        Args args = new Args();
        if (strict) {
            parser.parseArgs(strArgs, args);
        } else {
            // The null list discards unknown arguments instead of collecting them, so a lenient
            // parse gives no sign that anything was skipped.
            parser.parseKnownArgs(strArgs, null, args);
        }
        return args;
    }
}
