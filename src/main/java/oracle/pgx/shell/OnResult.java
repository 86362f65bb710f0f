package oracle.pgx.shell;

import groovy.lang.Closure;

import java.util.stream.Collectors;

import org.codehaus.groovy.tools.shell.IO;

/**
 * Result hook that prints each result after the result prompt, as the interceptor renders it, in at most
 * maxOutputLines lines.
 */
class OnResult extends Closure<Object> {
    private final IO io;
    private final String prompt;
    private final ResultInterceptor interceptor;
    private final int maxOutputLines;

    OnResult(Object owner, IO io, String prompt, ResultInterceptor interceptor, int maxOutputLines) {
        super(owner);
        this.io = io;
        this.prompt = prompt;
        this.interceptor = interceptor;
        this.maxOutputLines = maxOutputLines;
    }

    public Object doCall(Object result) {
        String text = interceptor.intercept(result);
        if (text != null) {
            // lines() splits on \n, \r or \r\n and the kept lines are rejoined with the system
            // separator. With a limit of 2, "1\n2\n3" prints "==> 1", then "2". A limit of 0
            // prints just the prompt, and a negative limit makes limit() throw.
            io.out.println(prompt + text.lines().limit(maxOutputLines).collect(Collectors.joining(System.lineSeparator())));
        }
        return null;
    }
}
