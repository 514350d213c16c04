/*
 * Checks that JdbcHelper.install reaches the resource manager given to initialize only when the
 * map holds that manager, a non-null name and a "$SPM" map; the managers get this test, and
 * callCount holds the tally checked.
 */
package ncr.realgate.platform.tool.real;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import ncr.realgate.platform.SpmInfo;

public class JdbcHelperTest extends TestCase {
    int callCount;
    SpmInfo spm = new SpmInfo("a");

    /**
     * The manager gets the "$SPM" entry of the name, null for a name without one.
     */
    public void testInstall() {
        Map map = new HashMap();
        JdbcHelper.initialize(map, new VerifyingResourceManager(this));
        Map spms = new HashMap();
        spms.put("a", spm);
        map.put("$SPM", spms);
        JdbcHelper.install("a", map);
        JdbcHelper.install("b", map);
        assertEquals(2, callCount);
    }

    public void testInstallNeedsNameManagerAndSpm() {
        Map map = new HashMap();
        // Before initialize the map has no manager, so nothing is counted.
        JdbcHelper.install("a", map);
        JdbcHelper.initialize(map, new CountingResourceManager(this));
        JdbcHelper.install(null, map);
        JdbcHelper.install("a", map);
        assertEquals(0, callCount);
    }
}
