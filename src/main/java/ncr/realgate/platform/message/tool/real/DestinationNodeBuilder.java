/*
 * Builds DestinationNode objects from a SAX stream of destination elements. The root handler skips
 * the destinations wrapper. For each destination element it swaps the reader's content handler to
 * a new DestinationHandler, which keeps the host, port and path attributes. Nested elements that
 * NodeBuilder accepts as validation conditions get their own handler and hand their node back
 * through addCond. On the closing destination tag the node is built and given to the root
 * handler's addProc. With diag set, any unexpected element raises a SAXException; otherwise it is
 * ignored.
 */
package ncr.realgate.platform.message.tool.real;

import java.util.ArrayList;
import java.util.List;

import ncr.realgate.platform.tool.real.Node;
import ncr.realgate.platform.tool.real.NodeBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DestinationNodeBuilder extends NodeBuilder {
	protected static final String DESTINATIONS = "destinations";
	protected static final String DESTINATION = "destination";
	protected static final String HOST = "host";
	protected static final String PORT = "port";
	protected static final String PATH = "path";
	protected ContentHandler createRootHandler(boolean diag) {
		return new DestinationRootHandler(diag);
	}

	class DestinationRootHandler extends RootHandler implements ParentHandler {
		boolean	validation;
		List destinations;
		DestinationRootHandler(boolean diag) {
			super();
			validation	= diag;
			destinations = new ArrayList();
		}

		public void startElement(String uri, String locName, String qName, Attributes atts) throws SAXException {
			if(locName.equals(DESTINATION)) {
				DestinationHandler dh = new DestinationHandler();
				dh.init(atts, this);
				reader.setContentHandler(dh);
			}
			else if(!locName.equals(DESTINATIONS)) {
				if(validation)
					throw new SAXException(locName + " in invalid sequence");
			}
		}

		protected class DestinationHandler extends ChildHandler implements ParentHandler {
			String host, port, path;
			Node cond;
			protected DestinationHandler() {
				super();
			}

			protected void init(Attributes atts, ContentHandler initParent) throws SAXException {
				super.init(atts, initParent);
				host = atts.getValue(HOST);
				port = atts.getValue(PORT);
				path = atts.getValue(PATH);
				// cond starts out null, so a destination without a condition element builds a node
				// whose execute returns true.
				cond = null;
			}

			public void startElement(String uri, String locName, String qName, Attributes atts) throws SAXException {
				if(isValidationable(locName)) {
					ContentHandler h = newValidationHandler(locName, atts, this);
					reader.setContentHandler(h);
				}
				else if(validation)
					throw new SAXException(locName + " in invalid sequence");
			}

			public void endElement(String uri, String locName, String qName) throws SAXException {
				if(!locName.equals(DESTINATION)) {
					if(validation)
						throw new SAXException(locName + " in invalid sequence");
					return;
				}
				// newInstance throws IllegalArgumentException for a missing host or path or a
				// malformed port, and that exception leaves this SAX callback unwrapped.
				DestinationNode dn = DestinationNode.newInstance(host, port, path, cond);
				dn.setDescription(description);
				((DestinationRootHandler)parent).addProc(dn);
				super.endElement(uri, locName, qName);
			}

			public void addProc(Node n) {
			}
			public void addVar(Node n) {
			}
			public void addCond(Node n) {
				cond = n;
			}
		}
	}
}
