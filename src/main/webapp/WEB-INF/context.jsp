<%@ page contentType="text/html; charset=Windows-31J" import="java.util.*,ncr.realgate.platform.tool.ContextManager" %>
<%-- AppManagerServlet ?show=context: the free contexts (request attribute "context"), each with its variables --%>
<html><head><title>context</title></head><body>
<h1>context</h1>
<%
  List list = (List) request.getAttribute("context");
  int n = 0;
  for (Iterator i = list.iterator(); i.hasNext(); n++) {
    ContextManager cm = (ContextManager) i.next();
    Map env = (Map) cm.getValue(ContextManager.ENV);
%>
<h2>#<%= n %> <%= cm.getPathName() %></h2>
<table border="1"><tr><th>name</th><th>class</th></tr>
<%
    for (Iterator k = new TreeSet(env.keySet()).iterator(); k.hasNext();) {
      Object key = k.next();
      Object val = env.get(key);
%>
<tr><td><%= key %></td><td><%= val == null ? "null" : val.getClass().getName() %></td></tr>
<%
    }
%>
</table>
<%
  }
%>
</body></html>
