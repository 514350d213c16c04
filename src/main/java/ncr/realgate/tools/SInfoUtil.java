/*
 * Collects pairs of compiled stored-info classes under a deploy root and reads them through
 * reflection. getAll walks the ncr/realgate tree. collect scans each directory named sinfo for
 * Table.class and Item.class files, and addTable and addItem merge them into one InfoPair per base
 * name in a shared map. Only pairs holding both files are returned. Each InfoPair turns its file
 * paths into dotted class names starting at ncr.realgate and loads them with Class.forName, so
 * those classes must be visible to the class loader of this class.
 */
package ncr.realgate.tools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ストアドインフォユーティリティ。sinfo ディレクトリ内の class 群の例:
 *  SALBarCode.java
     SALBarCodeTable.class
     SALBarCodeTable.java
     SALBarCodeItem.class
     SALBarCodeItem.java

     SALCorporate.java
     SALCorporateTable.class
     SALCorporateTable.java
     SALCorporateItem.class
     SALCorporateItem.java
 */
public class SInfoUtil {

    /**
     * One stored-info entry keyed by base name; tableFile and itemFile are set separately by
     * addTable and addItem, so either may be null until isValid is true.
     */
    public static class InfoPair {
        public String name;
        private File tableFile;
        private File itemFile;

        private InfoPair(String baseName) {
            this.name = baseName;
        }

        private boolean isValid() {
            return tableFile != null && itemFile != null;
        }

        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        public String getTableName() {
            assert tableFile != null;
            return removeClass(tableFile.getName());
        }

        public String getItemName() {
            assert itemFile != null;
            return removeClass(itemFile.getName());
        }

        /**
         * The package comes from the table file's directory, e.g. .../classes/ncr/realgate/sinfo
         * gives ncr.realgate.sinfo.
         */
        public String getPackageName() {
            assert tableFile != null;
            return conversion(tableFile.getParent());
        }

        /**
         * Starts with the fixed CorporateID (long) and StoreID (int) entries, then adds each
         * no-argument method declared on the Item class whose name is get plus at least one
         * character, e.g. getPrice returning int gives Price/int; inherited getters are not
         * included and the later entries follow getDeclaredMethods order.
         */
        public PropertyInfo[] getProperties() throws ClassNotFoundException {
            Class c = getItemClass();
            Method[] ms = c.getDeclaredMethods();

            ArrayList ary = new ArrayList();
            ary.add(new PropertyInfo("CorporateID", "long"));
            ary.add(new PropertyInfo("StoreID", "int"));

            for (int i = 0; i < ms.length; i++) {
                String nm = ms[i].getName();
                if (nm.length() > 3 && nm.indexOf("get") == 0
                        && ms[i].getParameterTypes().length == 0) {
                    ary.add(new PropertyInfo(nm.substring(3),
                            ms[i].getReturnType().getName()));
                }
            }

            return (PropertyInfo[]) ary.toArray(new PropertyInfo[ary.size()]);
        }

        /**
         * Returns every overload declared on the Table class named get plus the base name, e.g.
         * getSALBarCode for base SALBarCode, or an empty array when there is none.
         */
        public Method[] getFinders() throws ClassNotFoundException {
            Class c = getTableClass();
            Method[] ms = c.getDeclaredMethods();

            ArrayList ary = new ArrayList();
            String kn = "get" + name;
            for (int i = 0; i < ms.length; i++) {
                String nm = ms[i].getName();
                if (nm.equals(kn)) {
                    ary.add(ms[i]);
                }
            }

            return (Method[]) ary.toArray(new Method[ary.size()]);
        }

        /**
         * Any exception other than ClassNotFoundException is wrapped in one that carries the class
         * name and the cause, so callers handle a single checked type.
         */
        public Class getTableClass() throws ClassNotFoundException {
            try {
                return Class.forName(getFullName(tableFile));
            } catch (Exception e) {
                if (e instanceof ClassNotFoundException)
                    throw (ClassNotFoundException) e;
                else
                    throw new ClassNotFoundException(getFullName(tableFile), e);
            }
        }

        public Class getItemClass() throws ClassNotFoundException {
            try {
                return Class.forName(getFullName(itemFile));
            } catch (Exception e) {
                if (e instanceof ClassNotFoundException)
                    throw (ClassNotFoundException) e;
                else
                    throw new ClassNotFoundException(getFullName(itemFile), e);
            }
        }

        /**
         * Cuts off as many trailing characters as .class has.
         */
        private String removeClass(String s) {
            assert s.length() > ".class".length() : "no '.class' in " + s;

            return s.substring(0, s.length() - ".class".length());
        }

        /**
         * The canonical path resolves links and .. segments before conversion searches for
         * ncr/realgate.
         */
        private String getFullName(File f) {
            try {
                return conversion(removeClass(f.getCanonicalPath()));
            } catch (IOException e) {
                assert false : e;
                return conversion(removeClass(f.getAbsolutePath()));
            }
        }

        /**
         * Keeps the path from the first ncr/realgate onward and turns separators into dots, e.g.
         * /x/classes/ncr/realgate/sinfo/FooItem gives ncr.realgate.sinfo.FooItem.
         */
        private String conversion(String path) {
            int i = path.indexOf("ncr" + File.separator + "realgate");
            assert i >= 0 : "directory: " + path;

            return path.substring(i).replace(File.separatorChar, '.');
        }
    }

    public static class PropertyInfo {
        private String name;
        private String type;

        private PropertyInfo(String iname, String itype) {
            name = iname;
            type = itype;
        }

        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    private SInfoUtil() {
    }

    /**
     * デプロイ・ルートディレクトリから StoredInfo ペアセットを取得
     */
    public static Set getAll(File deployRoot) {
        // A deploy root without an ncr/realgate directory gives IllegalArgumentException.
        File realgate = new File(deployRoot, "ncr/realgate");
        if (!realgate.isDirectory()) {
            throw new IllegalArgumentException("bad name:" + deployRoot.getName());
        }

        // One map is shared by every sinfo directory found, so the same base name in two sinfo
        // directories merges into one pair, and the file seen later replaces the earlier one.
        Map map = new HashMap();

        searchSInfoDir(realgate, map);

        // Pairs that have only a Table file or only an Item file are dropped here.
        Set bag = new HashSet();
        Iterator i = map.values().iterator();
        while (i.hasNext()) {
            InfoPair ip = (InfoPair) i.next();
            if (ip.isValid()) {
                bag.add(ip);
            }
        }
        return bag;
    }

    /**
     * デプロイディレクトリ ncr/realgate の下を再帰的に検索する。
     * sinfo ディレクトリが見つかれば collect() メソッドでその要素を収集する。
     */
    private static void searchSInfoDir(File d, Map map) {
        // Descends into every subdirectory except those named sinfo, which go to collect and are
        // not searched further; plain files at this level are ignored.
        assert d.isDirectory();

        File[] fs = d.listFiles();
        int n = fs.length;
        for (int i = 0; i < n; i++) {
            if (fs[i].isDirectory()) {
                if (fs[i].getName().equals("sinfo")) {
                    collect(fs[i], map);
                 } else {
                    searchSInfoDir(fs[i], map);
                }
            }
        }
    }

    /**
     * 要素を収集する。
     * item/table に対応するペアをストアドインフォセットに収集する。
     * ここで収集されたペアが Table と Item クラスを保有していればそのペアが
     * getAll() から返るもの。
     */
    private static void collect(File d, Map map) {
        // matches needs the whole file name to fit, e.g. SALBarCodeTable.class gives base
        // SALBarCode, while SALBarCodeTable.java matches neither pattern; only files directly
        // inside the sinfo directory are checked.
        Pattern tptn = Pattern.compile("(.+?)Table.class");
        Pattern iptn = Pattern.compile("(.+?)Item.class");
        Matcher m;

        File[] fs = d.listFiles();
        for (int i = 0; i < fs.length; i++) {
            m = tptn.matcher(fs[i].getName());
            if (m.matches()) {
                addTable(fs[i], map, m.group(1));
            } else {
                m = iptn.matcher(fs[i].getName());
                if (m.matches()) {
                    addItem(fs[i], map, m.group(1));
                }
            }
        }
    }

    /**
     * Creates the pair the first time a base name is seen, so Table and Item files may arrive in
     * either order.
     */
    private static void addTable(File d, Map map, String base) {
        InfoPair ip = (InfoPair) map.get(base);
        if (ip == null) {
            ip = new InfoPair(base);
            map.put(base, ip);
        }
        ip.tableFile = d;
    }

    private static void addItem(File d, Map map, String base) {
        InfoPair ip = (InfoPair) map.get(base);
        if (ip == null) {
            ip = new InfoPair(base);
            map.put(base, ip);
        }
        ip.itemFile = d;
    }
}
