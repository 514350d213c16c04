package ncr.realgate.platform.message;

/**
 * This interface is for a XML message through which
 * synchronous data is exchanged.
 * <p>There is a main difference between asynchronous and
 * synchronous message as follows.
 * <ul>
 *     <li>It is easy to get recpons string.</li>
 *  </ul>
 * The response is a string returned by the server for the post.
 */

public interface SyncMessage extends XmlMessage {

    public String getResponse();
}
