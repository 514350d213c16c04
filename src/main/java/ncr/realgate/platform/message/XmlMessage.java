package ncr.realgate.platform.message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * This interface is for a message which represents XML document
 * with an usual structure.
 * <p>Usual structure of XML document is as follows.
 * <ul>
 *     <li>CorporateID</li>
 *     <li>StoreID</li>
 *     <li>TerminalID</li>
 *     <li>TransactionID</li>
 *     <li>Guid</li>
 *     <li>TransactionType</li>
 *     <li>GQ, TQ</li>
 *     <li>DateTime</li>
 *  </ul>
 * with structeured data.
 */

public interface XmlMessage extends Message {

    /**
     * Stores new SysID to be assin correct transaction.
     */
    public void setSysID(String id);

    /**
     * Get the current SysID.
     */
    public String getSysID();

    /**
     * Set business date used as timestamp of the message.
     */
    public void setBusinessDate(Calendar bizDate);

    /**
     * Get business timestamp of the message as a date value.
     *
     * @return calendar indicating date built from a data value of timestamp.
     */
    public Calendar getBusinessDate();

    /**
     * Get string text as request of the message for debugging
     * in trace mode.
     */
    public String getRequestText();

    /**
     * Get InputStream for request of the message.
     *
     * @return stream of sending data.
     */
    public InputStream getInputStream() throws IOException;

    /**
     *
     * @return binary data as a row XML document.
     */
    byte[] getRowDocument() throws java.io.IOException;
}
