/*
 * Static entry points for settings shared by all XmlMessageImpl instances: root elements for new
 * server ID suffixes, the character stream flag and the encoding.
 */
package ncr.realgate.platform.message;

/**
 * Provides static method for XmlMessage facilities.
 */
public class XmlMessageUtil {

    public static void registerWsal(String port, String root) {
        XmlMessageImpl.rootElements.put(port, root);
    }

    public static void setCharacterStreamUsable(boolean usable) {
        XmlMessageImpl.setCharacterStreamUsable(usable);
    }

    public static void setCharacterEncoding(String encoding) {
        XmlMessageImpl.setCharacterEncoding(encoding);
    }

    private XmlMessageUtil() {}
}
