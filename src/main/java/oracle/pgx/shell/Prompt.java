/*
 * Prompt closure: each call clears a pending Ctrl+C interrupt through CtrlCHandler.dropPending,
 * then returns the fixed prompt text.
 */
package oracle.pgx.shell;

import groovy.lang.Closure;

/**
 * The prompt of the runner.
 */
class Prompt extends Closure<String> {
    private final String prompt;

    Prompt(Object owner, String prompt) {
        super(owner);
        this.prompt = prompt;
    }

    public String doCall() {
        CtrlCHandler.dropPending();
        return prompt;
    }
}
