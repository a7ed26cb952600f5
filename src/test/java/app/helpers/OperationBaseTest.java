/*
 * Checks WidgetUtils' argument reading and reply forwarding through anonymous subclasses whose
 * arguments come from a map and whose replies land in one recorded list. Only getArgument,
 * getMethodName and getResultSink carry data; the other overrides return fixed values. The kind
 * number matters in these tests only for toString.
 */
package app.helpers;

import static org.junit.Assert.*;

import arsenal.widget.util.WidgetUtils;
import java.lang.reflect.*;
import java.util.*;
import operation.ResultSink;
import org.junit.Test;
import sql.SqlRequest;

public class OperationBaseTest {
    /**
     * Shared by every op built in a test and kept in call order: success adds the value, error
     * adds "code:details".
     */
    private final List<Object> replies = new ArrayList<>();

    private WidgetUtils op(int kind, Map<String, Object> args) {
        ResultSink sink = new ResultSink() {
            public void success(Object r) { replies.add(r); }
            public void error(String c, Object d) { replies.add(c + ":" + d); }
        };
        return new WidgetUtils(kind) {
            public Object getArgument(String k) { return args.get(k); }
            public String getMethodName() { return "execute"; }
            public ResultSink getResultSink() { return sink; }
            public boolean isTransactional() { return false; }
            public void setTransactional(boolean z) {}
            public boolean hasInstanceOf(Class<?> c) { return false; }
            public void setInTransaction(boolean z) {}
            public String[] getColumnNames(Class<?> c) { return null; }
            public Method findAccessor(Class<?> c, Field f) { return null; }
            public Constructor<?> findConstructor(Class<?> c) { return null; }
        };
    }

    @Test
    public void noResultNeedsBooleanTrue() {
        assertTrue(op(0, Map.of("noResult", true)).isNoResult());
        // The text "true" is not Boolean.TRUE, so isNoResult stays false; only a real boolean
        // counts.
        assertFalse(op(0, Map.of("noResult", "true")).isNoResult());
    }

    @Test
    public void sqlRequestTakesSqlAndArguments() {
        // toSqlRequest reads the "sql" and "arguments" entries and passes them through unchanged.
        SqlRequest req = op(0, Map.of("sql", "SELECT ?", "arguments", List.of(1))).toSqlRequest();
        assertEquals("SELECT ?", req.sql);
        assertEquals(List.of(1), req.arguments);
    }

    @Test
    public void repliesGoToResultSink() {
        WidgetUtils op = op(0, Map.of());
        // Both replies must reach the sink in order, giving the list [5, "E1:bad"].
        op.success(5);
        op.error("E1", "bad");
        assertEquals(List.of(5, "E1:bad"), replies);
    }

    @Test
    public void onlyKind16PrintsTheCall() {
        Map<String, Object> args = Map.of("sql", "SELECT ?", "arguments", List.of(1));
        // Kind 16 prints method name, SQL and arguments, "execute SELECT ? [1]"; kind 1 keeps
        // Object's class@hash form.
        assertEquals("execute SELECT ? [1]", op(16, args).toString());
        assertTrue(op(1, args).toString().matches(".*@[0-9a-f]+"));
    }
}
