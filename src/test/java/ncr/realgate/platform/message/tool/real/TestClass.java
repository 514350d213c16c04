/*
 * Minimal test bean that exposes one package-visible int through getStore; it defaults to 0.
 */
package ncr.realgate.platform.message.tool.real;

public class TestClass {
	int store;
	public int getStore() {
		return store;
	}

}
