/*
 * Test resource manager whose setSpmInfo counts calls on the owning JdbcHelperTest. It asserts
 * that the first call passes the owner's spm and that every later call passes null.
 */
package ncr.realgate.platform.tool.real;

import junit.framework.Assert;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.context.ResourceManagerImpl;

class VerifyingResourceManager extends ResourceManagerImpl {
    
    private final JdbcHelperTest owner;
    
    VerifyingResourceManager(JdbcHelperTest owner) {
        this.owner = owner;
    }
    
    public void setSpmInfo(SpmInfo newItem) {
        owner.callCount++;
        if (owner.callCount == 1) {
            Assert.assertEquals(owner.spm, newItem);
        } else {
            Assert.assertNull(newItem);
        }
    }
}
