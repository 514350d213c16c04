/*
 * Runs the TotalBuilder steps without the window. The DC definition is read into accessors and
 * targets, the Terminal store-information class is found in target/classes, and a Model is given a
 * header value and a store-information lookup with an error rule. From a table of skip conditions
 * the code is generated, checked line by line in order, saved and restored to the same text, and
 * finally compiled inside a class frame. generate() fixes the order of output: skip conditions
 * first, then the cache class.
 */
package ncr.realgate.tools.generator;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import junit.framework.TestCase;
import ncr.realgate.tools.DCObject;
import ncr.realgate.tools.SInfoUtil;

/**
 * What TotalBuilder does behind its window: the shipped DC transaction definition and the
 * store-information classes of the build are loaded, skip rules and the cache class generated, and
 * the model saved and restored.
 */
public class ModelTest extends TestCase {

    /**
     * Writes the skip rules and then the model's cache class into one string; the compiled frame
     * below uses the same order.
     */
    private String generate(Model model, DefaultTableModel skips) throws Exception {
        StringWriter w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        SkipGenerator.generateTransaction(p, skips, model);
        model.output(p);
        p.flush();
        return w.toString();
    }

    public void testGeneratesFromDefinitionAndStoreInfo() throws Exception {
        // The definition yields three accessors in file order, the first a header and the third an
        // item.
        List dc = new DCObject().create(new File("src/main/conf/totalbuilder/DCTransaction.xml"));
        assertEquals("[TrJh, CrdtJh, SyhnItem]", dc.toString());
        assertTrue(dc.get(0) instanceof DCObject.HeaderInfo);
        assertTrue(dc.get(2) instanceof DCObject.ItemInfo);
        DCObject.Accessor trJh = (DCObject.Accessor) dc.get(0);
        DCObject.Target tqCd = (DCObject.Target) trJh.iterator().next();
        assertEquals("TqCd", tqCd.getName());
        assertEquals("TQ\u30b3\u30fc\u30c9", tqCd.getDescription());
        assertSame(trJh, tqCd.getAccessor());

        SInfoUtil.InfoPair terminal = null;
        // If no class is named Terminal, terminal stays null and the next line throws
        // NullPointerException.
        for (Iterator i = SInfoUtil.getAll(new File("target/classes")).iterator(); i.hasNext();) {
            SInfoUtil.InfoPair ip = (SInfoUtil.InfoPair) i.next();
            if (ip.getName().equals("Terminal"))
                terminal = ip;
        }
        assertEquals("ncr.realgate.platform.sinfo", terminal.getPackageName());
        assertEquals("TerminalTable", terminal.getTableName());
        // The first finder takes three parameters, matching the three values given to getSInfo
        // below.
        assertEquals(3, terminal.getFinders()[0].getParameterTypes().length);

        Model model = new Model();
        model.setDC(dc);
        Model.Value corp = model.getHeaderValue("long", "CorporateID");
        // The values corp, 101 and 3 reappear as the arguments of getTerminal in the expected
        // output.
        Model.Value si = model.getSInfo(terminal, new Model.Value[] {
            corp, model.getValue("int", "101"), model.getValue("int", "3")});
        // The expected output shows the rule's effect: when the lookup returns null, an error flag
        // is set and an empty TerminalItem is used instead.
        SkipGenerator.setSInfoRule((Model.SInfo) si, 2, 4, model);
        // Each row is type, variable (a Target or a "sinfo:" path), condition, value and junction;
        // "in" with "1, 2" becomes two equalities joined by ||, and an "AND" junction joins a row
        // with the next one into a single if, as the third expected line shows.
        DefaultTableModel skips = new DefaultTableModel(new Object[][] {
            {"int", tqCd, "in", "1, 2", ""},
            {"int", "sinfo:TerminalItem.Type", "!=", "2", ""},
            {"int", tqCd, "!=", "3", "AND"},
            {"int", "sinfo:TerminalItem.Type", "==", "1", ""}},
            new Object[] {"type", "variable", "condition", "value", "junction"});
        String s = generate(model, skips);
        String[] lines = {
            "if ((cache.tqCd == 1) || (cache.tqCd == 2)) {",
            "if (cache.terminalItem.getType() != 2) {",
            "if ((cache.tqCd != 3) && (cache.terminalItem.getType() == 1)) {",
            "private class Cache {",
            "int tqCd;",
            "trJh = dc.getHeaderAccessor(\"TrJh\");",
            "tqCd = trJh.getInt(\"TqCd\");",
            "corporateID = dc.getCorporateID();",
            "terminalItem = TerminalTable.getInstance(env.getStoreInfo()).getTerminal(cache.corporateID, 101, 3);",
            "if (cache.terminalItem == null) {",
            "cache.txErrorFlag.setBoolean(\"AErrorReasonFlag5\", true);",
            "cache.terminalItem = new TerminalItem();",
            "return true;"};
        // Each expected line must appear whole, ending in a newline, at or after the previous
        // match; indexOf returns -1 when it is missing, which fails n >= at.
        int at = 0;
        for (int i = 0; i < lines.length; i++) {
            int n = s.indexOf(lines[i] + "\n", at);
            assertTrue(lines[i] + "\n" + s, n >= at);
            at = n;
        }
        // In the generated setup the TxErrorFlag accessor is fetched before TqCd is read.
        assertTrue(s, s.indexOf("txErrorFlag = dc.getHeaderAccessor(\"TxErrorFlag\");") < s.indexOf("tqCd = trJh"));

        // The model is saved to a file and restored into a new Model, and the regenerated text
        // must equal the original exactly.
        File f = new File("target/ModelTest.model");
        PrintWriter p = new PrintWriter(new FileWriter(f));
        model.save(p);
        p.close();
        Model restored = new Model();
        restored.restore(f);
        assertEquals(s, generate(restored, skips));
        restored.save(new PrintWriter(new StringWriter())); // a restored model is saved again

        // in a class frame of its own like the one TotalBuilder's 構築 > コンパイル writes, it compiles
        // against the build
        File dir = new File("target/ModelTest");
        dir.mkdirs();
        // The frame declares Total as a RetailApplication whose execute builds a Cache, returns
        // true early when setup fails, then runs the skip rules, with the cache class emitted as
        // an inner class.
        p = new PrintWriter(new File(dir, "Total.java"), "Windows-31J");
        p.println("package ncr.realgate.appl;\nimport ncr.realgate.platform.*;\nimport ncr.realgate.platform.sinfo.*;");
        p.println("public class Total implements RetailApplication {\npublic void initialize(AppContext env) {}");
        p.println("public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException {");
        p.println("Cache cache = new Cache();\nif (!cache.setup(env, (ncr.realgate.platform.tx.DCTransaction)tx)) {\nreturn true;\n}");
        SkipGenerator.generateTransaction(p, skips, model);
        p.println("return true;\n}");
        model.output(p);
        p.println("}");
        p.close();
        ncr.realgate.tools.Compiler c = new ncr.realgate.tools.Compiler();
        c.setClassPath("target/classes");
        // Compiles against target/classes; the compiler's message is shown if it fails.
        assertTrue(c.getErrorMessage(), c.generate(dir));
    }
}
