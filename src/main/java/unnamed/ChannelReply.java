/*
 * Callback interface that receives one result object for each reply.
 */
package unnamed;

public interface ChannelReply {
    void onResult(Object result);
}
