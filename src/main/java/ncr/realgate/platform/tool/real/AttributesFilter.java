/*
 * Delegating SAX Attributes wrapper. Every query is forwarded to an inner Attributes given through
 * the constructor or setParent, so a subclass overrides only the methods whose results it wants to
 * change.
 */
package ncr.realgate.platform.tool.real;

import org.xml.sax.Attributes;

/**
 * Attributesのデフォルト実装。これを継承して必要な部分だけ上書きすればいい。
 */
class AttributesFilter implements Attributes {

    private Attributes inner;
    public AttributesFilter (Attributes org) {
        inner = org;
    }

    /**
     * This form leaves inner null, so setParent must be called before any query.
     */
    public AttributesFilter () {
    }

    public Attributes getParent () {
        return inner;
    }

    public void setParent (Attributes parent) {
        inner = parent;
    }

    public String getValue (String uri) {
        // With assertions disabled this check is skipped, and a null inner then fails with
        // NullPointerException from the delegate call instead of AssertionError.
        assert inner != null;
        return inner.getValue(uri);
    }

    public String getValue (String uri, String localName) {
        assert inner != null;
        return inner.getValue(uri, localName);
    }

    public String getValue (int index) {
        assert inner != null;
        return inner.getValue(index);
    }

    public String getType (String uri, String localName) {
        assert inner != null;
        return inner.getType(uri, localName);
    }

    public String getType (int index) {
        assert inner != null;
        return inner.getType(index);
    }

    public String getType (String qName) {
        assert inner != null;
        return inner.getType(qName);
    }    

    public int getLength () {
        assert inner != null;
        return inner.getLength();
    }

    public int getIndex (String qName) {
        assert inner != null;
        return inner.getIndex(qName);
    }

    public int getIndex (String uri, String localName) {
        assert inner != null;
        return inner.getIndex(uri, localName);
    }

    public String getLocalName (int index) {
        assert inner != null;
        return inner.getLocalName(index);
    }

    public String getQName (int index) {
        assert inner != null;
        return inner.getQName(index);
    }

    public String getURI (int index) {
        assert inner != null;
        return inner.getURI(index);
    }

}
