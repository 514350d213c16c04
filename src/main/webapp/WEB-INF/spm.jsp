<%@ page contentType="text/html; charset=Windows-31J" import="java.util.*,ncr.realgate.platform.SpmInfo" %>
<%-- AppManagerServlet ?show=spm: the SPM totals (request attribute "spm", name#method to SpmInfo) --%>
<html><head><title>SPM</title></head><body>
<h1>SPM</h1>
<table border="1">
<tr><th>name#method</th><th>succeeded</th><th>failed</th><th>time (ms)</th><th>queries</th><th>inserts</th><th>updates</th></tr>
<%
  Map spm = (Map) request.getAttribute("spm");
  synchronized (spm) {
    for (Iterator i = new TreeMap(spm).values().iterator(); i.hasNext();) {
      SpmInfo s = (SpmInfo) i.next();
%>
<tr><td><%= s.getName() %></td><td><%= s.getSucceeded() %></td><td><%= s.getFailed() %></td><td><%= s.getLiveTime() %></td>
<td><%= s.getQueryCount() %></td><td><%= s.getInsertCount() %></td><td><%= s.getUpdateCount() %></td></tr>
<%
    }
  }
%>
</table>
</body></html>
