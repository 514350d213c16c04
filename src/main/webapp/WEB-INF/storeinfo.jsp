<%@ page contentType="text/html; charset=Windows-31J" import="java.util.*,java.beans.*,ncr.realgate.platform.StoreInfo,ncr.realgate.platform.sinfo.InfoTableBase" %>
<%-- AppManagerServlet ?show=storeinfo[&table=<table class>]: the tables of the store information
     (request attribute "storeinfo", an Iterator), each with its items (their toString, else the
     properties of their class) --%>
<html><head><title>storeinfo</title></head><body>
<h1>storeinfo</h1>
<%
  for (Iterator i = (Iterator) request.getAttribute("storeinfo"); i.hasNext();) {
    Object tbl = i.next();
%>
<h2><%= tbl.getClass().getName() %></h2>
<table border="1"><tr><th>corporation</th><th>store</th><th>item</th></tr>
<%
    if (tbl instanceof InfoTableBase) {
      for (Iterator t = ((InfoTableBase) tbl).iterator(); t.hasNext();) {
        StoreInfo.InfoItem item = (StoreInfo.InfoItem) t.next();
        String s = String.valueOf(item);
        if (item.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
          s = "";
          PropertyDescriptor[] p = Introspector.getBeanInfo(item.getClass(), item.getClass().getSuperclass()).getPropertyDescriptors();
          for (int k = 0; k < p.length; k++)
            if (p[k].getReadMethod() != null) {
              Object v = p[k].getReadMethod().invoke(item);
              s += p[k].getName() + "=" + (v instanceof Calendar ? String.format("%tF %<tT", v) : v) + " ";
            }
        }
        s = s.replace("&", "&amp;").replace("<", "&lt;");
%>
<tr><td><%= item.getCorporateID() %></td><td><%= item.getStoreID() %></td><td><%= s %></td></tr>
<%
      }
    }
%>
</table>
<%
  }
%>
</body></html>
