package ncr.realgate.platform.context;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.CaAppContext;
import ncr.realgate.platform.ResponseBase;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

/**
 * CheckAssist infomation container.
 * <p>
 * This class contains Response.
 * The Response have CheckAssist connection librally that is contained
 * in Response. These are used for Maindaemon, but these aren't 
 * threadsafe.
 * <p>
 * System messages must be reported by IoWriter <br>
 *
 */
public class CaAppContextImpl extends ApplicationContextImpl implements CaAppContext {
    /** CA通信ライブラリを含む応答 */
    private ResponseBase response;

    /** 応答クラス名 */
    private String responseName = "Response";
    /**
     * CaAppContextImpl コンストラクタ コメント
     */
    CaAppContextImpl(int seq, PooledConnection pc
            , TransactionBase tx, IoWriter iow, Snap snap
            , SystemInfo sinfo, ResourceLookup lkup)
    {
        super(seq,pc,tx, iow, snap, sinfo, lkup );
        response = null;
    }
    /**
     * CaAppContextImpl コンストラクタ コメント
     */
    CaAppContextImpl(int seq, DataSource ds
            , TransactionBase tx, IoWriter iow, Snap snap
            , SystemInfo sinfo, ResourceLookup lkup)
    {
        super(seq,ds,tx, iow, snap, sinfo, lkup );
        response = null;
    }
    /**
     * CaAppContextImpl コンストラクタ コメント
     */
    public CaAppContextImpl() {
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.AppContext#newInstance(int, javax.sql.PooledConnection, ncr.realgate.platform.TransactionBase, ncr.realgate.util.IoWriter, ncr.realgate.util.Snap, ncr.realgate.platform.SystemInfo, ncr.realgate.platform.context.ResourceLookup)
     */
    public ApplicationContextImpl newInstance(int seq, PooledConnection pc, TransactionBase tx, IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        CaAppContextImpl cntx = new CaAppContextImpl(seq, pc, tx, iow, snap, sinfo, lkup);
        // The response name is copied from this context, so a value set with setResponseName
        // carries over to every context built from it.
        cntx.setResponseName(responseName);
        return cntx;
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.AppContext#newInstance(int, javax.sql.DataSource, ncr.realgate.platform.TransactionBase, ncr.realgate.util.IoWriter, ncr.realgate.util.Snap, ncr.realgate.platform.SystemInfo, ncr.realgate.platform.context.ResourceLookup)
     */
    public ApplicationContextImpl newInstance(int seq, DataSource ds, TransactionBase tx, IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        CaAppContextImpl cntx = new CaAppContextImpl(seq, ds, tx, iow, snap, sinfo, lkup);
        cntx.setResponseName(responseName);
        return cntx;
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.CaAppContext#createResponse()
     */
    public ResponseBase createResponse() {
        // The response is created only once, by name. The resource named responseName must hold a
        // class name whose class has an accessible no-arg constructor.
        if (response == null) {
            try {
                String s = (String) lookup(responseName);
                response = (ResponseBase) Class.forName(s).newInstance();
            }
            catch (Exception ex) {
                // Any failure is wrapped in a RuntimeException, including a missing resource, a
                // resource that is not a String, or a class that cannot be loaded.
                throw new RuntimeException("Response\u4f5c\u6210\u4e0d\u53ef", ex);
            }
        }
        // initNew runs on every call, so repeated calls reset the response and return the same
        // instance.
        response.initNew();
        return response;
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.CaAppContext#getResponse()
     */
    public ResponseBase getResponse() {
        return response;
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.CaAppContext#setResponse(ncr.realgate.platform.ResponseBase)
     */
    public void setResponse(ResponseBase newResp) {
        // A response can be replaced only after createResponse has made one.
        if (response == null) throw new NullPointerException("You must call createResponse() first.");
        if (newResp == null) throw new NullPointerException("newResp is null.");
        response = newResp;
    }
    /* (非 Javadoc)
     * @see ncr.realgate.platform.CaAppContext#destroyResponse()
     */
    public void destroyResponse() {
        // Reset before it is dropped, so the next createResponse builds a new instance.
        if (response != null) response.initNew();
        response = null;
    }
    /**
     * Response実装クラスを指定する。
     * @see ncr.realgate.platform.context.CaAppContextImpl.lookup()
     *
     * @param name String
     */
    public void setResponseName(String name) {
        responseName = name;
    }
}
