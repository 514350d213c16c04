/*
 * Answers a TOD request: it works out the response time, records the exchange in the
 * WRK_SVR_Status table and writes the response XML into the caller's buffer. request first stores
 * the calendar from getTODResponseTime on the transaction, because updateStoreServerStatus and
 * getResponseTransaction both read it back. The status row is updated first and inserted only when
 * the update matches no row. Failures are logged through the errorOut overloads, each with its own
 * message number, and reach the caller as a false return with the exception message in the buffer.
 */
package ncr.realgate.platform.tx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.StoreInfoImpl;
import ncr.realgate.util.Snap;

public class TODAdmin
{
    /**
     * When false, the response date comes from the store's business date rather than the system
     * clock.
     */
    private boolean todSystem = false;

    public TODAdmin(boolean todSystem)
    {
        this.todSystem = todSystem;
    }

    /**
     * Returns true with the response XML appended to resp, or false with only an exception message
     * appended.
     */
    public boolean request(AppContext env, TODTransaction todTx,
                           StringBuffer resp)
    {
        if (!todTx.isTODRequest())
        {
            // TOD要求要素が存在しません。
            errorOut(env, todTx, ' ', "TOD要求要素が存在しません。");
        }

        try
        {
            todTx.setCalendar(getTODResponseTime(env, todTx));
            updateStoreServerStatus(env, todTx);
            resp.append(todTx.getResponseTransaction());
            return true;
        }
        catch (SQLException e)
        {
            resp.append(e.getMessage());
            return false;
        }
        catch (DbException e)
        {
            resp.append(e.getMessage());
            return false;
        }
        catch (TxException e)
        {
            resp.append(e.getMessage());
            return false;
        }
    }

    /**
     * Starts from the current time; unless todSystem is set, the year, month and day are replaced
     * by the store's business date for the corporate ID while the time of day is kept. For
     * example, a request at 23:10:05.482 while the store's day lags the calendar by one day gives
     * the previous day at 23:10:05.
     */
    protected Calendar getTODResponseTime(AppContext env, TODTransaction todTx)
        throws TxException
    {
        StoreInfoImpl sinfo = (StoreInfoImpl) env.getStoreInfo();
        Calendar today = null;
        //今
        Calendar respTime = Calendar.getInstance();
        try
        {
            today = sinfo.getToday(todTx.getCorporateID());
        }
        catch (IllegalArgumentException e)
        {
            // Matches the general Exception overload (message 02); rethrowing as TxException lets
            // request report it.
            errorOut(env, todTx, e, "getTODResponseTime");
            throw new TxException(e.getMessage());
        }

        if (!todSystem)
        {
            respTime.set(Calendar.YEAR, today.get(Calendar.YEAR));
            respTime.set(Calendar.MONTH, today.get(Calendar.MONTH));
            respTime.set(Calendar.DATE, today.get(Calendar.DATE));
        }

        // An unset millisecond field counts as zero when the time is computed, so the response
        // holds whole seconds, matching the HH:mm:ss precision of the Time element.
        respTime.clear(Calendar.MILLISECOND);

        return respTime;
    }

    /**
     * An upsert on the row keyed by node, server and CC IDs. Each statement is closed in its
     * finally block even when it fails, and SQL errors are logged before being rethrown; the
     * connection from env is not closed here.
     */
    protected void updateStoreServerStatus(AppContext env,
                                           TODTransaction todTx) throws
        SQLException, DbException
    {
        Connection conn = env.getConnection();
        PreparedStatement stmt = getUpdateStatement(env, todTx, conn);
        int updateRec = 0;

        try
        {
            updateRec = stmt.executeUpdate();
        }
        catch (SQLException e)
        {
            errorOut(env, todTx, e, "updateStoreServerStatus(Update)");
            throw e;
        }
        finally
        {
            stmt.close();
        }

        if (updateRec == 0)
        {
            stmt = getInsertStatement(env, todTx, conn);
            try
            {
                stmt.executeUpdate();
            }
            catch (SQLException e)
            {
                errorOut(env, todTx, e, "updateStoreServerStatus(Insert)");
                throw e;
            }
            finally
            {
                stmt.close();
            }
        }
    }

    /**
     * Binds Node, ServerID and CCID at three consecutive positions: the UPDATE passes 3 to fill
     * its WHERE clause, the INSERT passes 1 to fill the first three columns.
     */
    protected void setWrkSvrStatusKeyParam(AppContext env, TODTransaction todTx,
                                           int startIndex,
                                           PreparedStatement stmt) throws
        SQLException
    {
        stmt.setString(startIndex, env.getSystemInfo().getNodeName());
        ++startIndex;
        stmt.setString(startIndex, todTx.getEntID());
        ++startIndex;
        stmt.setString(startIndex, todTx.getCcpID());
    }

    /**
     * Stored as TODTime, the wall-clock moment of handling, whereas TODResponseTime may carry the
     * store's business date.
     */
    protected Timestamp getDate()
    {
        return new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Binds nine values at startIndex to startIndex + 8; called with 4 from the INSERT, this fills
     * positions 4 to 12, so the order must follow the table's columns after the key.
     */
    protected void setWrkSvrStatusNonKeyParam(AppContext env,
                                              TODTransaction todTx,
                                              int startIndex,
                                              PreparedStatement stmt,
                                              Timestamp startTime,
                                              Timestamp todTime,
                                              Timestamp todResponseTime,
                                              Timestamp closeTime,
                                              Timestamp lastUpdateTime) throws
        SQLException
    {
        stmt.setLong(startIndex, todTx.getCorporateID());
        ++startIndex;
        stmt.setInt(startIndex, todTx.getStoreID());
        ++startIndex;
        stmt.setInt(startIndex, 2);
        ++startIndex;
        stmt.setInt(startIndex, 2);
        ++startIndex;
        stmt.setTimestamp(startIndex, startTime);
        ++startIndex;
        stmt.setTimestamp(startIndex, todTime);
        ++startIndex;
        stmt.setTimestamp(startIndex, todResponseTime);
        ++startIndex;
        stmt.setTimestamp(startIndex, closeTime);
        ++startIndex;
        stmt.setTimestamp(startIndex, lastUpdateTime);
    }

    /**
     * Binds TODTime at 1, TODResponseTime at 2 and the key at 3 to 5; the caller must close the
     * returned statement.
     */
    protected PreparedStatement getUpdateStatement(AppContext env,
                                                   TODTransaction todTx,
                                                   Connection conn) throws
        SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt =
                conn.prepareStatement

                ("UPDATE WRK_SVR_Status SET TODTime = ? , TODResponseTime = ? WHERE Node = ? AND ServerID = ? AND CCID = ?");

            Timestamp time = getDate();
            int paraIndex = 0;
            stmt.setTimestamp(++paraIndex, time);
            stmt.setTimestamp(++paraIndex,
                              new Timestamp(todTx.getCalendar().
                                            getTimeInMillis()));
            setWrkSvrStatusKeyParam(env, todTx, ++paraIndex, stmt);

            return stmt;
        }
        catch (SQLException e)
        {
            errorOut(env, todTx, e, "getUpdateStatement");
            throw e;
        }
    }

    /**
     * Twelve unnamed placeholders, so values follow the table's column order.
     */
    private static final String insertSQL =

        "INSERT INTO WRK_SVR_Status VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";

    protected PreparedStatement getInsertStatement(AppContext env,
                                                   TODTransaction todTx,
                                                   Connection conn) throws
        SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(insertSQL);
            Timestamp time = getDate();

            setWrkSvrStatusKeyParam(env, todTx, 1, stmt);
            // A new row gets only the two TOD times; StartTime, CloseTime and LastUpdateTime are
            // passed as null.
            setWrkSvrStatusNonKeyParam(env, todTx, 4, stmt, null, //StartTime          ,
                                       time, //TODTime            ,
                                       new Timestamp(todTx.getCalendar().
                getTimeInMillis()), //TODResponseTime    ,
                                       null, //CloseTime          ,
                                       null //LastUpdateTime
                                       );
            return stmt;
        }
        catch (SQLException e)
        {
            errorOut(env, todTx, e, "getInsertStatement");
            throw e;
        }
    }

    protected String getName()
    {
        return "TODADMIN";
    }


    /**
     * Overload resolution sends every SQLException here, logged as message 01.
     */
    protected void errorOut(AppContext env, TransactionBase todTx,
                            SQLException excep, CharSequence method)
    {
        env.writeIoW(
            ' ', getName(), "01",
            todTx.createIoWMessage(excep),
            new Snap.SnapInfo[]
            {
            env.writeSnap("トランザクション", method, todTx),
            env.writeSnap("例外", excep)

        });
    }

    protected void errorOut(AppContext env, TransactionBase todTx,
                            Exception excep, CharSequence method)
    {
        env.writeIoW(
            ' ', getName(), "02",
            todTx.createIoWMessage(excep.toString()),
            new Snap.SnapInfo[]
            {
            env.writeSnap("トランザクション", method, todTx),
            env.writeSnap("例外", excep)

        });
    }

    /**
     * Snapshots only the transaction, labelled with the message, under number 03.
     */
    protected void errorOut(AppContext env, TransactionBase todTx,
                            char errLevel, CharSequence message)
    {
        env.writeIoW(errLevel, getName(), "03",
                     todTx.createIoWMessage(message),
                     new Snap.SnapInfo[]
        {
        env.writeSnap("トランザクション", message, todTx),

    });
    }

    protected void errorOut(AppContext env, char errLevel, CharSequence message)
    {
        env.writeIoW(errLevel, getName(), "04", message);
    }
}
