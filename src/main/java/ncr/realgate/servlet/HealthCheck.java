/*
 * Reports availability: GET answers 503 until a StoreInfo has been stored in the servlet context
 * under "realgate.storeInfo", which InitServlet's initialize request does. After that it returns
 * an empty response with the default status.
 */
package ncr.realgate.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncr.realgate.platform.StoreInfo;

public class HealthCheck extends HttpServlet {
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        StoreInfo sinfo = getStoreInfo();
        if (sinfo == null) {
            res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
    }

    protected StoreInfo getStoreInfo() {
        return (StoreInfo) getServletContext().getAttribute("realgate.storeInfo");
    }
}
