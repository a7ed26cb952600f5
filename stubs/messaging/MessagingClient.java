// Stand-in for Firebase messaging's client: the RPC it sends settings through.
package messaging;

public final class MessagingClient {
    public final Object rpc;

    public MessagingClient(Object rpc) {
        this.rpc = rpc;
    }
}
