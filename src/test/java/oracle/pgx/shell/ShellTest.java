/*
 * Starts the shell's main class in a separate JVM, writes the given lines to its standard input
 * and checks the merged output and exit code as one string. pgx builds the command from the
 * running JVM and class path, and file writes input files into a home folder shared by the whole
 * class, which also receives the history file. Each test covers one area: startup, options,
 * scripts, output limits, errors, history and the shell commands.
 */
package oracle.pgx.shell;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the shell as its users start it, in a process of its own, with the lines typed on its input.
 */
public class ShellTest {
    /**
     * Shared by all tests as user.home, so .pgx_history grows across runs; historyIsKeptAcrossRuns
     * depends on that.
     */
    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    /**
     * @return what the shell printed, without colours, and then "[exit N]"
     */
    static String pgx(String input, String... args) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // TieredStopAtLevel=1 keeps the JIT at its first tier, which shortens start-up of these
        // short-lived JVMs; user.home moves the history file into HOME.
        List<String> command = new ArrayList<>(List.of(java, "-XX:TieredStopAtLevel=1", "-Duser.home=" + HOME.getRoot(),
                "-cp", System.getProperty("java.class.path"), Console.class.getName()));
        command.addAll(List.of(args));
        // stderr is merged into stdout, so red error text and stack traces land in the same
        // string.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin after the lines ends the shell's input, so it can finish without :exit;
        // readAllBytes then waits until the process closes its output.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        String out = new String(process.getInputStream().readAllBytes());
        // Strips ANSI colour sequences such as ESC[31m, then appends the exit code, so a clean run
        // ends in "[exit 0]".
        return out.replaceAll("\u001B\\[[0-9;]*m", "") + "[exit " + process.waitFor() + "]";
    }

    static String file(String name, String text) throws Exception {
        File file = new File(HOME.getRoot(), name);
        // Overwrites a file of the same name, so tests may reuse names such as pgx.conf.
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void startsOnEmbeddedPgxAndEvaluatesLines() throws Exception {
        // TimeUnit and SortOrder resolve without imports typed by the user, and no import fails at
        // startup.
        String out = pgx("1 + 2\n[1, 2, 3].sum()\nTimeUnit.SECONDS\nSortOrder\nsession\n:help\n:exit\n");
        assertThat(out, containsString("type :help for available commands"));
        assertThat(out, containsString("variables instance, session and analyst ready to use"));
        assertThat(out, containsString("==> 3\n"));
        assertThat(out, containsString("==> 6\n"));
        assertThat(out, containsString("==> SECONDS\n"));
        assertThat(out, containsString("==> class oracle.pgx.api.PgxGraph$SortOrder"));
        assertThat(out, containsString("==> PgxSession[name=pgxShell"));
        assertThat(out, containsString(":loglevel  (:ll ) Show or set the level of a logger"));
        assertThat(out, not(containsString("Invalid import")));
        assertThat(out, containsString("[exit 0]"));
    }

    @Test
    public void helpAndVersionPrintAndExit() throws Exception {
        String help = pgx("", "--help");
        assertThat(help, containsString("--max_output_lines"));
        assertThat(help, containsString("[exit 0]"));
        // The version is the last thing printed before a clean exit.
        assertThat(pgx("", "--version"), containsString(Console.VERSION + "\n[exit 0]"));
    }

    @Test
    public void wrongValueIsRefusedWithUsage() throws Exception {
        // MAYBE is not a Stacktrace constant, so argument parsing fails and the exit code is not
        // 0.
        String out = pgx("", "--stacktrace", "MAYBE");
        assertThat(out, containsString("pgx: error: argument --stacktrace"));
        assertThat(out, not(containsString("[exit 0]")));
    }

    @Test
    public void settingsReachEngineSessionAndClient() throws Exception {
        String out = pgx("instance\nsession\n", "--pgx_conf", file("pgx.conf", "{\"threads\": 2}"), "--idle_timeout", "60",
                "--prefetch_size", "10", "--interaction_mode", "polling");
        assertThat(out, containsString("engine running with config {\"threads\": 2}"));
        assertThat(out, containsString("prefetch_size=10"));
        assertThat(out, containsString("interaction_mode=POLLING"));
        assertThat(out, containsString("idle timeout=60 SECONDS"));
    }

    @Test
    public void remoteRefusesPgxConfig() throws Exception {
        String out = pgx("", "--base_url", "http://localhost:7007", "--pgx_conf", file("pgx.conf", "{}"));
        assertThat(out, containsString("cannot set PGX config in client (remote) mode"));
        assertThat(out, not(containsString("[exit 0]")));
    }

    @Test
    public void noConnectStartsWithoutPgx() throws Exception {
        // Without a connection no session variable is bound, yet shell commands such as :version
        // still run.
        String out = pgx("session\n:version\n", "--no_connect");
        assertThat(out, not(containsString("ready to use")));
        assertThat(out, containsString("No such property: session"));
        assertThat(out, containsString("pgx> :version\n" + Console.VERSION));
    }

    @Test
    public void runsScriptWithArgsThenExitsOrKeepsRunning() throws Exception {
        String script = file("script.groovy", "println 'hello ' + args.join(',')\nx = 42\n");
        String out = pgx("", "--no_banner", script, "a", "b");
        assertThat(out, containsString("hello a,b"));
        assertThat(out, not(containsString("pgx>")));
        assertThat(out, containsString("[exit 0]"));
        // With --keep_running the prompt follows the script, and x, set by the script, is still
        // bound.
        assertThat(pgx("x\n", "--no_banner", "--keep_running", script, "a"), containsString("pgx> x\n==> 42"));
    }

    @Test
    public void outputIsBoundedByMaxOutputLines() throws Exception {
        // The Groovy line joins 1 to 5 with newlines into five lines; a limit of 2 prints only 1
        // and 2 before the next prompt.
        String out = pgx("(1..5).join('\\n')\n", "--max_output_lines", "2");
        assertThat(out, containsString("==> 1\n2\npgx>"));
    }

    @Test
    public void errorsShowTheirMessageAndStackTraceAsAsked() throws Exception {
        // An error does not end the session: 1 + 1 still gives 2 after two failed lines, and OFF
        // prints no stack frames.
        String off = pgx("1/0\nundefinedName\n1 + 1\n", "--stacktrace", "OFF");
        assertThat(off, containsString("ArithmeticException: Division by zero"));
        assertThat(off, containsString("No such property: undefinedName"));
        assertThat(off, containsString("==> 2"));
        assertThat(off, not(containsString("\tat ")));
        assertThat(pgx("1/0\n", "--stacktrace", "ON"), containsString("\tat "));
        // Under ASK the next input line, y, answers the question, so the trace is printed.
        String ask = pgx("1/0\ny\n", "--stacktrace", "ASK");
        assertThat(ask, containsString("print the stack trace? [y/N]"));
        assertThat(ask, containsString("\tat "));
    }

    @Test
    public void historyIsKeptAcrossRuns() throws Exception {
        // Two separate runs append to the same history file in HOME.
        pgx("first = 1\n");
        pgx("second = 2\n");
        String history = Files.readString(Paths.get(HOME.getRoot().getPath(), ".pgx_history"));
        assertThat(history, containsString("first = 1\nsecond = 2\n"));
    }

    @Test
    public void timingCommand() throws Exception {
        // :t is the short form of :timing; after :t off, results come without the timing line.
        String out = pgx(":timing\n:timing on\n1 + 1\n:t off\n2 + 2\n", "--no_banner");
        assertThat(out, containsString("timing is currently turned OFF"));
        assertThat(out, containsString("==> 2\n(command returned after "));
        assertThat(out, containsString("==> 4\npgx>"));
    }

    @Test
    public void loglevelCommand() throws Exception {
        // The default ROOT level is WARN; an unknown level name is refused with a message.
        String out = pgx(":loglevel\n:ll oracle.pgx.shell DEBUG\n:ll oracle.pgx.shell\n:ll ROOT NOPE\n", "--no_banner");
        assertThat(out, containsString("current log level of ROOT logger is WARN"));
        assertThat(out, containsString("current log level of oracle.pgx.shell logger is DEBUG"));
        assertThat(out, containsString("no such level NOPE"));
    }

    @Test
    public void javadocCommand() throws Exception {
        // Covers a missing argument, a variable, a class#method, an unknown class, an empty method
        // and an unknown method.
        String out = pgx(":jd\n:jd session\n:jd PgxSession#createAnalyst\n:jd Nope\n:jd PgxSession#\n:jd PgxSession#nope\n",
                "--no_banner");
        assertThat(out, containsString("==> :javadoc command takes an argument"));
        assertThat(out, containsString("==> A PGX session"));
        assertThat(out, containsString("==> Analyst createAnalyst()"));
        assertThat(out, containsString("==> no entry found for class oracle.pgx.api.Nope"));
        assertThat(out, containsString("==> invalid argument (missing method)"));
        assertThat(out, containsString("==> no entry found for oracle.pgx.api.PgxSession#nope"));
    }

    @Test
    public void versionCommand() throws Exception {
        assertThat(pgx(":v\n", "--no_banner"), containsString("pgx> :v\n" + Console.VERSION));
    }

    /**
     * The timeout ends the test if the shell hangs on the 100000-character line of big.txt.
     */
    @Test(timeout = 60000)
    public void unixCommands() throws Exception {
        String out = pgx(":head -n 1 " + file("lines.txt", "one\ntwo\n") + "\n:head\n:cat\n:cat "
                + file("big.txt", "three\n" + "x".repeat(100000)) + "\n", "--no_banner");
        assertThat(out, containsString("==> one\n"));
        assertThat(out, not(containsString("two")));
        assertThat(out, containsString("expected at least 1 arguments. Got 0"));
        // :cat without a file prints an empty result instead of an error, unlike :head.
        assertThat(out, containsString("pgx> :cat\n==> \n"));
        assertThat(out, containsString("==> three\n"));
    }
}
