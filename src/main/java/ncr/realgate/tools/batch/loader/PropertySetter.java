/*
 * Injects values into an object by calling its public one-argument methods. The constructor
 * collects these methods and sorts them by name with MethodSearcher, so that a setter name can be
 * found by binary search. setup calls "set" + key for each map entry, converting String values to
 * the parameter type. With a BatchContext, setup also supplies the printer, snap, IoWriter and
 * connection, plus each store table matched by its exact parameter class. Absent setters are
 * skipped silently; a failing one raises IllegalArgumentException.
 */
package ncr.realgate.tools.batch.loader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.StoreInfo;

/**
 * 注入則に基づくプロパティの設定を行います．
 *
 */
public class PropertySetter {
     private Object target;
     private AppContext context;
     private Method[] methods;
     private MethodSearcher searcher;

     /**
      * The context may be null or not a BatchContext; in that case only the map entries are
      * injected.
      */
     public PropertySetter(Object obj, AppContext ctxt) {
         this(obj);
         assert methods != null;
         assert target != null;
         assert searcher != null;
         context = ctxt;
     }

     public PropertySetter(Object obj) {
         assert obj != null;
         target = obj;
         searcher = new MethodSearcher();
         // 引数が１個のメソッド一覧を抽出する
         Method[] ms = obj.getClass().getMethods();
         ArrayList list = new ArrayList();
         for (int i = 0; i < ms.length; i++) {
             if (ms[i].getParameterTypes().length == 1) {
                 list.add(ms[i]);
             }
         }
         methods = (Method[])list.toArray(new Method[list.size()]);
         // search depends on this order; if several one-argument overloads share a name,
         // binarySearch returns any one of them.
         Arrays.sort(methods, searcher);
     }

     /**
      * 注入をセットアップします．
      *
      * @param map セットするオブジェクトです．キーはsetを先頭にしたメソッド名となります．
      */
     public void setup(Map map) {
         assert target != null;
         assert methods != null;
         assert searcher != null;
         Iterator i = map.entrySet().iterator();
         while (i.hasNext()) {
             Map.Entry e = (Map.Entry)i.next();
             String key = "set" + e.getKey();
             setProperty(key, e.getValue());
         }
         // Context resources are set after the map entries, so they overwrite a map entry that
         // targets the same setter, such as "Connection".
         if (context instanceof BatchContext) {
             BatchContext bc = (BatchContext)context;
             setProperty("setTracePrinter", bc.createPrinter(target.getClass()));
             setProperty("setSnap", bc.getSnap());
             setProperty("setIoWriter", bc.getIoWriter());
             setProperty("setConnection", bc.getConnection());
             StoreInfo sinfo = bc.getStoreInfo();
             if (sinfo != null) {
                 setStoreInfo(sinfo);
             }
         }
     }

     // store情報のセットアップ
     void setStoreInfo(StoreInfo info) {
         Iterator i = info.tables();
         while (i.hasNext()) {
             Object tbl = i.next();
             // Matches the exact runtime class, so a setter taking a superclass or interface is
             // not used; only the first match in name order is called.
             setProperty(tbl.getClass(), tbl);
         }
     }

     /**
      * classと等価なクラスをプロパティとして持つメソッドにオブジェクトをセットします．
      *
      * @param  cls メソッドの引数のクラス
      * @param  value メソッドの引数として渡すオブジェクト
     */
     void setProperty(Class cls, Object value) {
         for (int i = 0; i < methods.length; i++) {
             if (methods[i].getParameterTypes()[0].equals(cls)) {
                 invoke(methods[i], value);
                 break;
             }
         }
     }

     /**
      * 名前からメソッドを取得してプロパティを設定します．
      *
      * @param key プロパティのキー
      * @param value メソッドの引数として渡すオブジェクト
      */
     void setProperty(String key, Object value) {
         Method m = searcher.search(key);
         if (m != null) {
             Class[] ps = m.getParameterTypes();
             if (ps.length == 1) {
                 // Stringの場合，メソッドの引数のクラスに変換
                 if (value instanceof String) {
                     value = TypeConverter.getConverter(ps[0].getName()).convert((String)value);
                 }
                 invoke(m, value);
             }
         }
     }

     void invoke(Method m, Object arg) {
         try {
             // Also catches InvocationTargetException thrown by the setter itself, so every
             // failure surfaces as IllegalArgumentException naming the setter and the value.
             m.invoke(target, new Object[]{ arg });
         } catch (Exception e) {
             IllegalArgumentException iae = new IllegalArgumentException
                 ("セッタ(" + m.getName() + ")呼び出しエラー: 設定値=" + arg);
             iae.initCause(e);
             throw iae;
         }
     }

     /**
      * 文字列をキーにしてメソッドを探す．
      */
     private class MethodSearcher implements Comparator {
         public int compare(Object o1, Object o2) {
             String s1 = checkMethodName(o1);
             String s2 = checkMethodName(o2);
             return s1.compareTo(s2);
         }

         public boolean equals(Object o) {
             return (o == this);
         }

        String checkMethodName(Object o) {
             if (o instanceof Method) {
                 return ((Method)o).getName();
             }
             // The String search key passes through here unchanged.
             return o.toString();
        }

         Method search(String name) {
             int i = Arrays.binarySearch(methods, name, this);
             if (i >= 0) {
                 return methods[i];
             } else {
                 return null;
             }
         }

     }
}
