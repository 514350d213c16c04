/*
 * Test listener that checks invoke's notification: the instance type, a non-null context, and that
 * "non-exist-prop" arrived in the map as "3210", then counts each call in the test's notified
 * field.
 */
package ncr.realgate.tools.batch.loader;

import java.util.Map;

import junit.framework.Assert;

import ncr.realgate.platform.BatchContext;

class TestContextListener implements BatchApplicationLoader.ContextInstantiateEventListener {
    private final BatchApplicationLoaderTest test;

    TestContextListener(BatchApplicationLoaderTest test) {
        this.test = test;
    }

    public void instantiate(Object o, BatchContext ctx, Map props) {
        Assert.assertTrue(o instanceof BatchApplicationLoaderTest.TestClass);
        Assert.assertNotNull(ctx);
        // This id has no convTable entry, so it is stored under its own name with its value
        // unchanged.
        Assert.assertEquals("3210", props.get("non-exist-prop"));
        test.notified++;
    }
}
