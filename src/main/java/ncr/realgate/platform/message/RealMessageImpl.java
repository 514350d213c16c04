/*
 * Sends an XML message to its server synchronously over HTTP and keeps the reply. The constructor
 * looks up the server ID in the server table to build the destination URL, and each message gets
 * its own PostLog for that URL. getInteraction replaces the inherited interaction with
 * SyncInteraction. Its send posts the bytes from getInputStream through that PostLog and stores
 * the returned text for getResponse.
 */
package ncr.realgate.platform.message;

import java.io.IOException;
import java.net.MalformedURLException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.Trace;

class RealMessageImpl extends XmlMessageImpl implements SyncMessage {

    private String response;

    private PostLog postLog;

    protected RealMessageImpl(int initType, String initServerID) {
        super(initType, initServerID);

        StringBuffer url = new StringBuffer("http://");

        ServerTable.EnterprizeInfo[] ez = MessageResource.getInstance().getServerTable().getAllEnterprizeInfos();
        for (int i = 0; i < ez.length; ++i) {
            ServerTable.TomcatInfo info = ez[i].getTomcatInfo(initServerID);
            if (info != null) {
                url.append(ez[i].getName()).append(":");
                url.append(info.getPortNumber()).append("/").append(info.getUrl());
                break;
            }
        }
        assert url.length() > 8;

        try {
            this.postLog = new PostLog(url.toString());
        } catch (MalformedURLException e) {
            IllegalArgumentException ex = new IllegalArgumentException("bad url:" + url.toString());
            ex.initCause(e);
            throw ex;
         }
    }
    
    public String getResponse() {
        return this.response;
    }

    protected MessageSend.Interaction getInteraction() {
        return new SyncInteraction();
    }

    private class SyncInteraction implements MessageSend.Interaction {

        public void send(AppContext env, Message message) throws TxException {
            Trace.Printer ptr = env.createPrinter(RealMessageImpl.class);
            ptr.methodEnter("send");
            if (env.isDebugging()) {
                ptr.println("request data", getRequestText());
            }

            try {
                // PostLog returns an empty string for any status other than 200, and an
                // IOException is rethrown as TxException.
                response = postLog.send(getInputStream());
            } catch (IOException e) {
                ptr.println("recv exception", e.getMessage());
                throw new TxException("recv failed", e);
            }
            if (env.isDebugging()) {
                ptr.println("response data", response);
            }

            ptr.methodExit();
        }
    }
}
