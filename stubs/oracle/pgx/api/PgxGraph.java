// Stand-in for the PGX client library: the graph type, holding the option types that the shell imports.
package oracle.pgx.api;

public abstract class PgxGraph {
    public enum SortOrder {
    }

    public enum Degree {
    }

    public enum Mode {
    }

    public enum SelfEdges {
    }

    public enum MultiEdges {
    }

    public enum TrivialVertices {
    }
}
