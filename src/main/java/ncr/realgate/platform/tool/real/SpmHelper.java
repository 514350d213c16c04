package ncr.realgate.platform.tool.real;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncr.realgate.platform.SpmInfo;

/**
 * Per-call statistics (SPM) of the object and call nodes, kept by "name#method":
 * <ul>
 * <li>"$SPM": the evaluation in progress (startSpm to stopSpm). While a call runs, its SpmInfo is
 * installed in the resource manager (JdbcHelper), which counts the call's SQL into it.</li>
 * <li>"@SPM": the totals of this context (getSpm).</li>
 * <li>"@GLOBALSPM": the totals shared by a context and the copies made from it by
 * ContextManager#newInstance (getGlobalSpm).</li>
 * </ul>
 * Outside an evaluation (no "$SPM") calls are not counted.
 */
public class SpmHelper {
    static final String SPM = "$SPM";
    static final String CONTEXT_SPM = "@SPM";
    static final String GLOBAL_SPM = "@GLOBALSPM";

    private SpmHelper() {
    }

    /**
     * An entry of "$SPM", holding the start time of its running call.
     */
    static class Entry extends SpmInfo {
        long start;

        Entry(String name) {
            super(name);
        }
    }

    static String key(String name, String method) {
        return name + '#' + method;
    }

    /**
     * Nothing is counted for a node without a name.
     */
    public static void start(String name, String method, Map map) {
        Map spm = (Map) map.get(SPM);
        if (name == null || spm == null) return;
        String key = key(name, method);
        Entry e = (Entry) spm.get(key);
        if (e == null) {
            e = new Entry(key);
            spm.put(key, e);
        }
        e.start = System.currentTimeMillis();
        JdbcHelper.install(key, map);
    }

    public static void stop(boolean success, String name, String method, Map map) {
        Map spm = (Map) map.get(SPM);
        if (name == null || spm == null) return;
        String key = key(name, method);
        Entry e = (Entry) spm.get(key);
        if (e == null) return;
        e.updateExecution(e.start, success);
        JdbcHelper.uninstall(key, map);
    }

    public static void startSpm(Map env) {
        env.put(SPM, new HashMap());
    }

    /**
     * Adds the evaluation's statistics to the context's and the shared totals.
     */
    public static void stopSpm(Map env) {
        Map spm = (Map) env.remove(SPM);
        if (spm == null) return;
        Map total = getSpm(env);
        Map global = getGlobalSpm(env);
        for (Iterator i = spm.values().iterator(); i.hasNext();) {
            SpmInfo s = (SpmInfo) i.next();
            add(total, s);
            add(global, s);
        }
    }

    static void add(Map m, SpmInfo s) {
        synchronized (m) {
            SpmInfo t = (SpmInfo) m.get(s.getName());
            if (t == null) {
                t = new SpmInfo(s.getName());
                m.put(s.getName(), t);
            }
            t.add(s);
        }
    }

    public static Map getSpm(Map env) {
        return get(env, CONTEXT_SPM);
    }

    public static Map getGlobalSpm(Map env) {
        return get(env, GLOBAL_SPM);
    }

    /**
     * Makes the map on first use. The maps are synchronized, as several contexts share one.
     */
    static Map get(Map env, String key) {
        synchronized (env) {
            Map m = (Map) env.get(key);
            if (m == null) {
                m = Collections.synchronizedMap(new HashMap());
                env.put(key, m);
            }
            return m;
        }
    }

    /**
     * The copy gets this context's totals and shares its global totals.
     */
    public static void copySpm(Map from, Map to) {
        Map total = getSpm(from);
        synchronized (total) {
            for (Iterator i = total.values().iterator(); i.hasNext();) {
                add(getSpm(to), (SpmInfo) i.next());
            }
        }
        to.put(GLOBAL_SPM, getGlobalSpm(from));
    }

    /**
     * The copy starts with no totals of its own and shares the global totals.
     */
    public static void initSpm(Map from, Map to) {
        to.remove(CONTEXT_SPM);
        to.put(GLOBAL_SPM, getGlobalSpm(from));
    }

    public static void removeSpm(Map env) {
        env.remove(SPM);
        env.remove(CONTEXT_SPM);
        env.remove(GLOBAL_SPM);
    }
}
