/*
 * Package-private class declared with an empty body and no members.
 */
package ncr.realgate.platform.tool.real;

class JndiTestClass {
}
