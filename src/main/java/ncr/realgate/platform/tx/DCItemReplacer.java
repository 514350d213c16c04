/*
 * Replaces selected items of a DCTransaction with instances of a configured ItemData subclass
 * during transaction setup. Settings arrive as strings through the public setters, which also
 * parse the numeric ones into long or int fields. initialize checks the item name and loads the
 * replacement class, and it must run before setup, which uses that class. setup walks the items
 * with the target name and can filter them by a numeric field, using an equality value and an
 * inclusive range. It builds each replacement by passing the old item to the class's one-argument
 * constructor, can override the new item's accessor and code, and swaps it in.
 */
package ncr.realgate.platform.tx;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

/**
 * 指定されたアイテムを置き換えるクラスです。
 */
public class DCItemReplacer implements DCSetupHelper {
    //******************************
    //フィールド
    //******************************
    /**
     * 対象となるアイテム名
     */
    private String targetItemName;
    /**
     * チェックを行うフィールド名
     */
    private String targetFieldName;
    /**
     * 条件式の値
     */
    private String targetValue;
    /**
     * 条件式の範囲テスト最小値
     */
    private String targetMinValue;
    /**
     * 条件式の範囲テスト最大値
     */
    private String targetMaxValue;
    /**
     * 置き換えアイテムのクラス名
     */
    private String replaceItemClassName;
    /**
     * 置き換えアイテムのコード
     */
    private String replaceItemCode;
    /**
     * 置き換えアイテムのアクセッサ
     */
    private String replaceAccessorName;

    /**
     * 比較用数値
     */
    private long compValue;
    /**
     * 最小値
     */
    private long minValue;
    /**
     * 最大値
     */
    private long maxValue;
    /**
     * アイテムコード
     */
    private int itemCode;
    /**
     * 置き換えアイテムクラス
     */
    private Class itemClass;

    /**
     * (non-Javadoc)
     * 
     * @see ncr.realgate.platform.tx.DCSetupHelper#initialize(ncr.realgate.platform.AppContext)
     */
    public void initialize(AppContext env) throws DbException, TxException {
        // Both checks reject null and empty strings with TxException before any class is loaded.
        String items = getTargetItemName();
        if (items == null || items.length() == 0) {
            throw new TxException("対象となるアイテム名が指定されていません");
        }

        String replace = getReplaceItemClassName();
        if (replace == null || replace.length() == 0) {
            throw new TxException("置き換えるアイテムクラスが指定されていません");
        }
        Class clazz = null;
        try {
            // The class is loaded once here so that setup can reuse it for every replaced item; a
            // missing class is wrapped in TxException with the original cause.
            clazz = Class.forName(replace);
        } catch (ClassNotFoundException e) {
            // 見つからない
            throw new TxException("クラス" + replace + "が見つかりません。", e);
        }
        setItemClass(clazz);
    }

    /**
     * 置き換えセットアップを行います。
     * 
     * @see ncr.realgate.platform.tx.DCSetupHelper#setup(ncr.realgate.platform.AppContext, ncr.realgate.platform.TransactionBase)
     */
    public void setup(AppContext env, TransactionBase tx) throws DbException, TxException {
        Trace.Printer debug = env.createPrinter(getClass());
        debug.methodEnter("setup");
        
        // The settings are printed only in debug mode, while the printer and the enter and exit
        // tracing are used either way.
        if (env.isDebugging()) {
            debug.println("対象アイテム名",   getTargetItemName());
            debug.println("置き換えアイテム", getReplaceItemClassName());
            debug.println("フィールド名",     getTargetFieldName());
            debug.println("等価値",           getTargetValue());
            debug.println("最小値",           getTargetMinValue());
            debug.println("最大値",           getTargetMaxValue());
            debug.println("置き換えアクセサ", getReplaceAccessorName());
            debug.println("置き換えアイテムコード", getReplaceItemCode());
        }
        
        // The cast requires tx to be a DCTransaction; each item stored under the target name is
        // replaced unless a filter below rejects it.
        DCTransaction dcTx = (DCTransaction)tx;
        DCTransactionBase.ItemData[] items = dcTx.getItems(getTargetItemName());
        for ( int i=0; i<items.length; i++ ) {
            DCTransactionBase.ItemData curItem = items[i];
            
            // With no field name set, every item under the target name is replaced, because the
            // value conditions only apply when a field name is present.
            if ( getTargetFieldName()!=null ) {
                // 値を取得
                DataAccessor da = curItem.getAccessor();
                // The field is read as a long through the item's own accessor, so it is compared
                // against the parsed long settings and not against the strings.
                long value = da.getLong(getTargetFieldName());
                if (env.isDebugging()) {
                    debug.println("取得した値", value);
                }

                // Equality test: with targetValue "5", an item whose field holds 7 is skipped, and
                // one whose field holds 5 goes on to the range tests.
                if ( getTargetValue()!=null && getCompValue()!=value ) {
                    // 合致していなければ無視
                    continue;
                }

                // Both bounds are inclusive and each is optional: with min 10 and max 20, values
                // 10 and 20 pass while 9 and 21 are skipped; with only min 10, any value of 10 or
                // more passes.
                if ( getTargetMinValue()!=null && getTargetMaxValue()!=null ) {
                    if ( getMinValue()>value || getMaxValue()<value ) {
                        // 範囲外
                        continue;
                    }
                } else if ( getTargetMinValue()!=null ) {
                    if ( getMinValue()>value ) {
                        continue;
                    }
                } else if ( getTargetMaxValue()!=null ) {
                    if ( getMaxValue()<value ) {
                        continue;
                    }
                }
            }

            if (env.isDebugging()) {
                debug.println("置き換え対象アイテム");
            }
            
            // 置き換え対象に合致したので、新しいアイテムを生成し、置き換える
            // コンストラクターの取得
            Class[] clsargs = {
                DCTransactionBase.ItemData.class,
            };
            Class cls = getItemClass();
            Constructor cons = null;
            try {
                // getConstructor finds only a public constructor taking exactly one
                // DCTransactionBase.ItemData; without one, TxException is thrown. The lookup
                // repeats for each matching item.
                cons = cls.getConstructor(clsargs);
            } catch (NoSuchMethodException e) {
                throw new TxException("コンストラクタItemData(item)が不正です" + cls.getName(), e);
            }

            // 新しいアイテムインスタンスの生成
            Object[] initargs = {
                curItem,
            };
            DCTransactionBase.ItemData newItem = null;
            try {
                // The old item is handed to the new item's constructor; the cast throws
                // ClassCastException if the class does not extend DCTransactionBase.ItemData.
                newItem = (DCTransactionBase.ItemData)cons.newInstance(initargs);
            } catch (InvocationTargetException e) {
                // For an exception thrown inside the constructor, only the cause's text goes into
                // the message; the cause itself is not attached.
                throw new TxException(getReplaceItemClassName()+"のインスタンス化に失敗しました("+e.getCause()+")");
            } catch (InstantiationException e) {
                throw new TxException(getReplaceItemClassName()+"のインスタンス化に失敗しました", e);
            } catch (IllegalAccessException e) {
                throw new TxException(getReplaceItemClassName()+"のインスタンス化に失敗しました", e);
            }
            
            // Without a replacement accessor name, no accessor is set here, and the new item keeps
            // the accessor its constructor gave it.
            if ( getReplaceAccessorName()!=null ) {
                newItem.setAccessor(dcTx.getAccessor(getReplaceAccessorName()));
            }
            
            // The test uses the string form because itemCode is an int that defaults to 0 and
            // cannot show whether a code was set.
            if ( getReplaceItemCode()!=null ) {
                newItem.setCode(getItemCode());
            }
            
            // アイテムの置換
            dcTx.replaceItem(curItem, newItem);
        }
        
        debug.methodExit();
    }

    /**
     * 比較用数値を取得します。
     * 
     * returns long 比較用数値
     */
    protected long getCompValue() {
        // Meaningful only while getTargetValue is non-null; setting the string back to null leaves
        // the earlier number here.
        return compValue;
    }

    /**
     * 生成するアイテムのコードを取得します。
     * 
     * @return int
     */
    protected int getItemCode() {
        // Meaningful only when getReplaceItemCode is non-null.
        return itemCode;
    }

    /**
     * 生成するアイテムのクラスを取得します。
     * 
     * @return Class
     */
    protected Class getItemClass() {
        // Null until initialize has run successfully.
        return itemClass;
    }

    /**
     * 最大値を取得します。
     * 
     * @return long 最大値
     */
    protected long getMaxValue() {
        return maxValue;
    }

    /**
     * 最小値を取得します。
     * 
     * @return long 最小値
     */
    protected long getMinValue() {
        return minValue;
    }

    /**
     * 置き換えアイテムのアクセッサを取得します。
     * 
     * returns String 置き換えアイテムのアクセッサ
     */
    public String getReplaceAccessorName() {
        return replaceAccessorName;
    }

    /**
     * 置き換えアイテムのクラス名を取得します。
     * 
     * returns String 置き換えアイテムのクラス名
     */
    public String getReplaceItemClassName() {
        return replaceItemClassName;
    }

    /**
     * 置き換えアイテムのアイテムコードを取得します。
     * 
     * returns String 置き換えアイテムのアイテムコード
     */
    public String getReplaceItemCode() {
        return replaceItemCode;
    }

    /**
     * チェックするフィールド名を取得します。
     * 
     * returns String チェックするフィールド名
     */
    public String getTargetFieldName() {
        return targetFieldName;
    }

    /**
     * 対象となるアイテム名を取得します。
     * 
     * returns String 対象となるアイテム名
     */
    public String getTargetItemName() {
        return targetItemName;
    }

    /**
     * 最大値を取得します。
     * 
     * returns String 最大値
     */
    public String getTargetMaxValue() {
        return targetMaxValue;
    }

    /**
     * 最小値を取得します。
     * 
     * returns String 最小値
     */
    public String getTargetMinValue() {
        return targetMinValue;
    }

    /**
     * テスト値を取得します。
     * 
     * returns String テスト値
     */
    public String getTargetValue() {
        return targetValue;
    }

    /**
     * 比較用数値を設定します。
     * 
     * @param value long 比較用数値
     */
    protected void setCompValue(long value) {
        compValue = value;
    }

    /**
     * 生成するアイテムのコードを設定します。
     * 
     * @param code int
     */
    protected void setItemCode(int code) {
        itemCode = code;
    }
    
    /**
     * 生成するアイテムのクラスを設定します。
     * 
     * @param value Class
     */
    protected void setItemClass(Class value) {
        itemClass = value;
    }
    
    /**
     * 最大値を設定します。
     * 
     * @param value long 最大値
     */
    protected void setMaxValue(long value) {
        maxValue = value;
    }

    /**
     * 最小値を設定します。
     * 
     * @param value long 最小値
     */
    protected void setMinValue(long value) {
        minValue = value;
    }

    /**
     * 置き換えアイテムのアクセッサを設定します。
     * 
     * @param value String 置き換えアイテムのアクセッサ
     */
    public void setReplaceAccessorName(String value) {
        replaceAccessorName = value;
    }

    /**
     * 置き換えアイテムのクラス名を設定します。
     * 
     * @param value String 置き換えアイテムのクラス名
     */
    public void setReplaceItemClassName(String value) {
        replaceItemClassName = value;
    }

    /**
     * 置き換えアイテムのアイテムコードを設定します。
     * 
     * @param value String 置き換えアイテムのコード
     */
    public void setReplaceItemCode(String value) {
        replaceItemCode = value;
        if (value != null) {
            // The string is kept so that an unset code can be told apart from code 0; a
            // non-numeric value throws NumberFormatException when the setting is made.
            setItemCode(Integer.parseInt(value));
        }
    }

    /**
     * チェックするフィールド名を設定します。
     * 
     * @param value String チェックするフィールド名
     */
    public void setTargetFieldName(String value) {
        targetFieldName = value;
    }

    /**
     * 対象となるアイテム名を設定します。
     * 
     * @param value String 対象となるアイテム名
     */
    public void setTargetItemName(String value) {
        targetItemName = value;
    }

    /**
     * 最大値を設定します。
     * 
     * @param value String 最大値
     */
    public void setTargetMaxValue(String value) {
        targetMaxValue = value;
        if (value != null) {
            // A non-numeric value throws NumberFormatException here; a null value leaves the
            // earlier maxValue in place, and setup ignores it by testing the string.
            setMaxValue(Long.parseLong(value));
        }
    }

    /**
     * 最小値を設定します。
     * 
     * @param value String 最小値
     */
    public void setTargetMinValue(String value) {
        targetMinValue = value;
        if (value != null) {
            // A null value leaves the earlier minValue in place, and setup ignores it because it
            // tests getTargetMinValue for null.
            setMinValue(Long.parseLong(value));
        }
    }

    /**
     * 等値条件のテスト値を設定します。
     * 
     * @param value String テスト値
     */
    public void setTargetValue(String value) {
        targetValue = value;
        if (value != null) {
            // Parsing happens when the setting is made, so setup compares longs for each item and
            // never parses the string again.
            setCompValue(Long.parseLong(value));
        }
    }
}
