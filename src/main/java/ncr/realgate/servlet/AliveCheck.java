/*
 * Answers health-check POSTs with "<AliveCheck>0</AliveCheck>" when the store info is published in
 * the servlet context and a one-row test query on the configured database returns 1. init looks up
 * jdbc/Source once and keeps either a pooled connection or a plain DataSource; doPost draws its
 * connection from whichever was kept. A missing store info gives 503 and an SQL failure gives 500.
 * doPost is synchronized, so requests use the shared pooled connection one at a time, and destroy
 * closes it.
 */
package ncr.realgate.servlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.ConnectionPoolDataSource;

import ncr.realgate.platform.StoreInfo;

public class AliveCheck extends HttpServlet {
    protected Context envCtx;
    private javax.sql.ConnectionPoolDataSource pdataSource = null;
    private javax.sql.PooledConnection pc = null;
    private javax.sql.DataSource dataSource = null;
	// sql文
	private final static String sqlString =
		    "SELECT 1 FROM DUAL";		    


    /**
     * Both lookups must succeed. A failed environment lookup or a bound object that is neither
     * kind of data source becomes a ServletException, so the servlet does not start.
     */
    public void init(javax.servlet.ServletConfig config)
				throws ServletException  {
		super.init(config);
		try {
			Context initCtx = new InitialContext();
			envCtx = (Context) initCtx.lookup("java:comp/env");
		} catch(Exception e) {
			throw new ServletException ("AliveCheck Bad Setup", e);
		}
    	try {
			Object objds = envCtx.lookup("jdbc/Source");
			if (objds instanceof javax.sql.ConnectionPoolDataSource) {
				pdataSource = (ConnectionPoolDataSource)objds;
				// The pooled connection is opened once here and reused for every request until
				// destroy.
				pc = pdataSource.getPooledConnection();
			} else if (objds instanceof javax.sql.DataSource){
				dataSource = (javax.sql.DataSource)objds;
			} else {
				throw new java.lang.ClassCastException("bad DataSource :" + objds);
			}
		} catch (Exception e) {
			throw new ServletException ("AliveCheck Bad Setup" , e);
		}


	}
	
	public synchronized void doPost (HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
		StoreInfo sinfo = getStoreInfo();
		Connection connection = null;

		if (sinfo == null) {
			// Store info not yet in the context means the application is not ready, so the check
			// fails with 503 and never touches the database.
			res.sendError(res.SC_SERVICE_UNAVAILABLE);
			return;
		} else {
			// connection check
			try {
				try {
					if (pc != null) {
						connection = pc.getConnection();
					}else {
						if (dataSource != null) {
							connection = dataSource.getConnection();
						}
					}
					// The test query runs before any output is written, so a failure can still
					// send a 500 status instead of the success body.
					select(connection);
					closeConnection(connection);
					
					java.io.PrintWriter pw = res.getWriter();
					pw.write("<AliveCheck>0</AliveCheck>");
					res.flushBuffer();
					connection = null;
				} catch (java.sql.SQLException e) {
					if (connection != null) {
						try {
							connection.close();
						} catch (java.sql.SQLException e2) {
						}
					}
					res.sendError(res.SC_INTERNAL_SERVER_ERROR);
					connection = null;
					return;
				}
			} finally {
				connection = null;
			}
		}
	}
	private void closeConnection(Connection connection) throws java.sql.SQLException{
		try {
			try {
				connection.close();
				connection = null;
			}
			catch (java.sql.SQLException e1) {
				throw e1;
			}
		}
		finally {
			connection = null;
		}
	}

	
	public void destroy() {
		if (pc != null) {
			try {
				pc.close();
			} catch (java.sql.SQLException e) {
			}
			pc = null;
		}
		super.destroy();
	}

	protected StoreInfo getStoreInfo()  {
		// Returns whatever object is bound under "realgate.storeInfo" in the servlet context; null
		// means the application has not published its store info yet.
		return (StoreInfo)getServletContext().getAttribute("realgate.storeInfo");
	}
	
	// run the check query on the connection
	private void select(Connection connection) throws java.sql.SQLException {
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    stmt = connection.prepareStatement(sqlString);
	    
        try {
	        rs = stmt.executeQuery();
	        rs.next();
	        // Any value other than 1 is treated as an SQL failure, which doPost turns into a 500.
	        if (rs.getInt(1) != 1) {
	          throw new java.sql.SQLException("select value != 1");
	        }
	    } catch (java.sql.SQLException e) {
          throw e;
        }
        finally {
        	if (rs != null) rs.close();
        	stmt.close();
        }
	}





}
