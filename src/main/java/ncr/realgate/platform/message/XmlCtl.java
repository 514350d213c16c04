package ncr.realgate.platform.message;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * This provides access to a row of TXL_XMLSEND.
 */

public class XmlCtl {

    private ResultSet resultSet;

    private Connection conn;
    private PreparedStatement dataStatement;
    private ResultSet dataRS;

    private int seqnr;
    private String dstID;
    private long bizDateTime;
    private Calendar bizDate;
    private String url;
    private int status;

    /**
     * <p>Constructs resource class.</p>
     *
     * @param initConnection JDBC connection to use.
     */
    public XmlCtl(Connection initConnection) {
        this.conn = initConnection;
    }

    /**
     * releases this interface and internal resources.
     */
    void destroy() {
        if (this.dataRS != null) {
            try {
                this.dataRS.close();
            } catch (SQLException e) {
            }
            this.dataRS = null;
        }
        if (this.dataStatement != null) {
            try {
                this.dataStatement.close();
            } catch (SQLException e) {
            }
            this.dataStatement = null;
        }
        this.resultSet = null;
        this.conn = null;
    }

    /**
     * get sequence number of the message.
     */
    public int getSeqnr() {
        return this.seqnr;
    }

    /**
     * get destination id of the message, which indentifies a sub system.
     */
    public String getDstID() {
        return this.dstID;
    }

    /**
     * Get business timestamp of the message in milliseconds.
     *
     * @return milliseconds of the business date.
     */
    public long getBizDateTime() {
        return this.bizDateTime;
    }

    /**
     * Get business timestamp of the message as a date value.
     *
     * @return calendar indicating date built from a data value of timestamp.
     */
    public Calendar getBizDate() {
        if (this.bizDate == null) {
            bizDate = Calendar.getInstance();
            bizDate.setTimeInMillis(this.bizDateTime);
        }
        return (Calendar)bizDate.clone();
    }

    /**
     * Set new sending url.
     * @param newurl new url to set
     */
    public void setUrl(String newurl) {
        this.url = newurl;
    }

    /**
     * Get sending url which is set by set method.
     * @return url string, empty if not set
     */
    public String getUrl() {
        return this.url == null ? "" : this.url;
    }
    /**
     * Set new value of status.
     *
     * @param newstatus new value to set
     */
    public void setStatus(int newstatus) {
        this.status = newstatus;
    }

    /**
     * Get current value of status.
     *
     * @return current value.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Open data as character stream. The charactr stream becomes invalid
     * at the next call of this method or by destroy().
     *
     * @return stream of sending data, null if no row was found.
     */
    public Reader getData() throws SQLException {
        assert this.conn != null : "connection";
        if (this.dataStatement == null) {
            dataStatement = conn.prepareStatement("select data from txl_xmlsend where seqnr=?");
            dataStatement.setFetchSize(1);
            dataStatement.setMaxRows(1);
        }
        dataStatement.setInt(1, seqnr);
        // reset it closed in normal situation;
        if(this.dataRS != null) {
            try {
                this.dataRS.close();
            } catch (SQLException e) {
            }
            this.dataRS = null;
        }
        this.dataRS = this.dataStatement.executeQuery();
        if (!this.dataRS.next()) {
            try {
                this.dataRS.close();
            } catch (SQLException e) {
            }
            this.dataRS = null;
            return null;
        }
        return this.dataRS.getClob(1).getCharacterStream();
    }

    /**
     * Commit the fuctional status/url updated by setStatus/setUrl.
     */
    public void update() throws SQLException {
        assert this.resultSet != null : "resultSet";
        this.resultSet.updateString(4, this.url);
        this.resultSet.updateInt(5, this.status);
        this.resultSet.updateRow();
    }

    /**
     * Fills this from the current row of the result set,
     * which is kept for update().
     */
    void fill(ResultSet rs) throws SQLException {
        this.seqnr = rs.getInt(1);
        this.dstID = rs.getString(2);
        this.bizDateTime = rs.getDate(3).getTime();
        this.url = rs.getString(4);
        this.status = rs.getInt(5);
        this.resultSet = rs;
    }
}
