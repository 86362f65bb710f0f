/*
 * Extends the Groovy shell with an on/off timing mode and a helper that requires the input buffer
 * to be empty. When timing is on, execute measures each line with System.nanoTime and prints the
 * elapsed seconds to the shell's output writer after the line runs. Lines that start with the
 * timing command are not measured. Property access and method calls are routed through a cached
 * MetaClass.
 */
package oracle.pgx.shell;

import groovy.lang.Binding;
import groovy.lang.MetaClass;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.shell.commands.TimingMode;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.tools.shell.Groovysh;
import org.codehaus.groovy.tools.shell.IO;

/**
 * The GroovySh shell with added functionality for PGX.
 */
public class Shell extends Groovysh {
    /**
     * Read by execute for every line and changed only through setTiming, which TimingMode calls;
     * it starts false.
     */
    private boolean timing;
    private final PrintWriter out;


    Shell(Binding binding, IO io) {
        super(binding, io);
        this.out = io.out;
        this.timing = false;
    }

    public boolean isTimingOn() {
        return timing;
    }

    public void setTiming(boolean on) {
        this.timing = on;
    }

    @Override
    public Object execute(String line) {
        // Only a prefix is checked, so ":t" and ":timing" lines, and any other line that begins
        // with ":t", are not timed.
        boolean measure = timing && !line.startsWith(TimingMode.COMMAND) && !line.startsWith(TimingMode.SHORT_COMMAND);
        long start = 0L;
        if (measure) {
            start = System.nanoTime();
        }

        // If this call throws, the timing message is skipped and the exception propagates.
        final Object r = super.execute(line);

        if (measure) {
            // The conversion truncates to whole milliseconds before the division, so 1,234,567,890
            // ns becomes 1234 ms and prints as "1.234s".
            final long time = TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS);
            final double timeInSeconds = time / 1000.0;
            out.format("(command returned after %.3fs)%n", timeInSeconds);
            // Flushed right away so the message appears before the next prompt.
            out.flush();
        }

        return r;
    }

    /**
     * The buffer is cleared before the exception is thrown, so the next input starts from an empty
     * buffer instead of appending to the rejected text.
     */
    void expectCurrentBufferEmpty() {
        final List<String> current = getBuffers().current();
        if (current.size() > 0) {
            String currentBuffer = String.join("\n", current);
            getBuffers().clearSelected();
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("EMPTY_BUFFER_EXPECTED", currentBuffer));
        }
    }

    private MetaClass metaClass = InvokerHelper.getMetaClass(this.getClass());

    public Object getProperty(String property) {
        return getMetaClass().getProperty(this, property);
    }

    public void setProperty(String property, Object newValue) {
        getMetaClass().setProperty(this, property, newValue);
    }

    public Object invokeMethod(String name, Object args) {
        return getMetaClass().invokeMethod(this, name, args);
    }

    /**
     * A setMetaClass(null) call is undone here by looking the metaclass up again for the runtime
     * class.
     */
    public MetaClass getMetaClass() {
        if (this.metaClass == null) {
            this.metaClass = InvokerHelper.getMetaClass(this.getClass());
        }
        return metaClass;
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }
}
