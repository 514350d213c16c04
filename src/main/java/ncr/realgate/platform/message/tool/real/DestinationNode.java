/*
 * Holds one routing destination: a host, a numeric port and a path, plus an optional condition
 * node that decides whether it applies to a given map. newInstance checks and parses the raw
 * attribute strings, and execute evaluates the condition.
 */
package ncr.realgate.platform.message.tool.real;

import java.util.Map;

import ncr.realgate.platform.tool.real.Node;

public class DestinationNode implements Node {
	String host;
	int port;
	String path;
	Node condition;
	String description;
	DestinationNode(String _host, int _port, String _path, Node _cond) {
		host = _host;
		port = _port;
		path = _path;
		condition = _cond;
	}

	public void setDescription(String _comments) {
		if(_comments != null)
			description = _comments;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * With no condition this returns Boolean.TRUE; otherwise it returns whatever the condition
	 * node yields for the same map, which need not be a Boolean.
	 */
	public Object execute(Map map) throws Exception {
		Object result = Boolean.TRUE;
		if(condition != null)
			result = condition.execute(map);
		return result;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}
	/**
	 * A null host or path is rejected. A null or non-numeric port makes parseInt throw, and that
	 * error is rethrown as IllegalArgumentException with the parse error as its cause.
	 */
	public static DestinationNode newInstance(String _host, String _port, String _path, Node _cond) {
		if(_host == null || _path == null)
			throw new IllegalArgumentException("bad parameter");
		try {
			return new DestinationNode(_host, Integer.parseInt(_port), _path, _cond);
		}
		catch(NumberFormatException e) {
			IllegalArgumentException ia = new IllegalArgumentException("malformed port#");
			ia.initCause(e);
			throw ia;
		}
	}
}
