// Stand-in for sqflite's SQL command: the statement and its bound arguments.
package sql;

import java.util.List;

public final class SqlRequest {
    public final String sql;
    public final List<Object> arguments;

    public SqlRequest(String sql, List<Object> arguments) {
        this.sql = sql;
        this.arguments = arguments;
    }
}
