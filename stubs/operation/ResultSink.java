// Stand-in for sqflite's operation result: where a database operation's answer goes.
package operation;

public interface ResultSink {
    void success(Object result);

    void error(String code, Object details);
}
