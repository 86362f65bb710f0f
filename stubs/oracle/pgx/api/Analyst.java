// Stand-in for the PGX client library: the analyst of a session.
package oracle.pgx.api;

public class Analyst {
    private final PgxSession session;

    Analyst(PgxSession session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "Analyst[session=" + session.name + "]";
    }
}
