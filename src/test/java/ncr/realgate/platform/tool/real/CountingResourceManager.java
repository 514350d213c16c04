/*
 * Test resource manager whose setSpmInfo counts the call on the owning JdbcHelperTest and then
 * fails the test, so any call is an error.
 */
package ncr.realgate.platform.tool.real;

import junit.framework.Assert;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.context.ResourceManagerImpl;

class CountingResourceManager extends ResourceManagerImpl {
    
    private final JdbcHelperTest owner;
    
    CountingResourceManager(JdbcHelperTest owner) {
        this.owner = owner;
    }
    
    public void setSpmInfo(SpmInfo newItem) {
        owner.callCount++;
        Assert.fail("bad");
    }
}
