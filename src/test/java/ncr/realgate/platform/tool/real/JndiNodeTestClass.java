/*
 * An empty package-private class with no fields or methods.
 */
package ncr.realgate.platform.tool.real;

class JndiNodeTestClass {
}
