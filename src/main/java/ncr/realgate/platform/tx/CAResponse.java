package ncr.realgate.platform.tx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import ncr.realgate.platform.ResponseBase;

/**
 * <!JA!>
 *  共通エリアに対応したレスポンスクラスです。
 * 
 * <!EN!>
 *  Response class for Common Area. 
 */
public class CAResponse extends ResponseBaseImpl {

    /**
     * initNew creates or clears this list. addItem, getItemCount and getItem use it without a null
     * check.
     */
    private LinkedList items;

    /**
     * 新しく生成したオブジェクトを返します。
     * @return 新しく生成した ResponseBase
     */
    public ResponseBase newInstance() {
        return new CAResponse();
    }

    /**
     * オブジェクトを初期化します。
     */
    public void initNew() {
        super.initNew();
        // On re-initialisation the existing list is cleared rather than replaced, which drops
        // every group from the previous use.
        if (this.items == null) {
            this.items = new LinkedList();
        } else {
            items.clear();
        }
    }

    /**
     * 共通エリアのFVLI/FC/FDに対応したクラスです。
     */
    public static class FieldData {

        private int code;
        private String data;

        /**
         * コンストラクタ
         * @param fc FC
         * @param data FD
         */
        FieldData(int fc, final CharSequence data) {
            code = fc;
            // toString stores a String snapshot, so a StringBuffer changed after the call does not
            // affect the field. Null data throws NullPointerException.
            this.data = data.toString();
        }

        /**
         * FCを返します。
         * @return FC
         */
        public int getCode() {
            return code;
        }

        /**
         * FDを返します。
         * @return FD
         */
        public String getData() {
            return data;
        }

        /**
         * FDをセットします。
         * @param data FD
         */
        public void setData(final CharSequence data) {
            this.data = data.toString();
        }

        /**
         * 共通エリアのグループ内のFVLI/FC/FDを文字列化したものを返します。
         * @return FVLI/FC/FDを文字列化したもの
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(200);

            sb.append("<Field code=\"").append(code).append("\">");
            sb.append(data).append("</Field>");
            return sb.toString();
        }
    }

    /**
     * 共通エリアのグループに対応したクラスです。
     */
    public static class ItemData {

        private int code;
        private int attr;
        private ArrayList fields;

        /**
         * コンストラクタ
         * @param code GC
         * @param attr GA
         */
        ItemData(int code, int attr) {
            this.code = code;
            this.attr = attr;
            fields = new ArrayList();
        }

        /**
         * GCを返します。
         * @return GC
         */
        public int getCode() {
            return code;
        }

        /**
         * GAを返します。
         * @return GA
         */
        public int getModifier() {
            return attr;
        }

        /**
         * Fieldを追加します。
         * @param fld FieldEntity
         */
        public void addField(FieldData fld) {
            // A null field is ignored silently.
            if (fld == null) {
                return;
            }

            // Field codes stay unique within a group. A field whose FC is already present only
            // overwrites that field's data and keeps its position; the passed object itself is not
            // stored.
            FieldData fd = findField(fld.getCode());

            if (fd != null) {
                fd.setData(fld.getData());
            } else {
                fields.add(fld);
            }
        }

        /**
         * グループ内に挿入されているFieldの個数を返します。
         * @return Fieldの個数
         */
        public int getFieldCount() {
            return fields.size();
        }

        /**
         * グループ内のFieldを添え字から指定します。
         * 一応コレクション的に見えるようにした。
         * @param index 添え字
         * @return FieldEntity
         */
        FieldData getField(int index) {
            // An out-of-range index returns null instead of throwing.
            if (!(index < getFieldCount()) || !(0 <= index)) {
                return null;
            }
            return (FieldData) fields.get(index);
        }

        /**
         * グループ内のFieldをFCから探します。
         * @param fc FC
         * @return FieldEntity
         */
        public FieldData findField(int fc) {
            // Linear search. Because addField keeps codes unique, at most one field can match.
            for (int i = 0; i < fields.size(); i++) {
                FieldData fd = (FieldData) fields.get(i);
                if (fd.getCode() == fc) {
                    return fd;
                }
            }
            return null;
        }

        /**
         * 共通エリアのグループ内のGVLI/GC/GA/FVLIを文字列化したものを返します。
         * @return GVLI/GC/GA/FVLIを文字列化したもの
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(2000);

            sb.append("<Item code=\"").append(code);
            sb.append("\" attr=\"").append(attr).append("\">\n");
            for (int i = 0; i < fields.size(); i++) {
                sb.append("    ").append(fields.get(i).toString()).append("\n");
            }
            sb.append("</Item>");
            return sb.toString();
        }
    }

    /**
     * <!JA!>
     * 新たに構造体を生成します。
     * @param ic GC
     * @param attr GA
     * @return GroupEntity
     *
     * <!EN!>
     * Generates new structure.
     * @param ic code
     * @param attr modifier
     * @return GroupEntity
     *
     */
    public ItemData newItem(int ic, int attr) {
        return new ItemData(ic, attr);
    }

    /**
     * <!JA!>
     * 新たにフィールドを生成します。
     * @param fc FC
     * @param data FD
     * @return FieldEntity
     *
     * <!EN!>
     * Generates new field.
     * @param fc code
     * @param data data
     * @return FieldEntity
     *
     */
    protected FieldData newField(int fc, final CharSequence data) {
        return new FieldData(fc, data);
    }

    /**
     * <!JA!>
     * 数値型のフィールドを生成します。
     * @param fc FC
     * @param fvli FVLI
     * @param data 数値
     * @return FieldEntity
     * 
     * <!EN!>
     * Generates numeric field.
     * @param fc code
     * @param fvli FVLI
     * @param data numeric data
     * @return FieldEntity
     * 
     */
    public FieldData createFieldByNumber(int fc, int fvli, int data) {
        return createFieldByNumber(fc, fvli, (long) data);
    }

    /**
     * <!JA!>
     * 数値型のフィールドを生成します。
     * @param fc FC
     * @param fvli FVLI
     * @param data 数値
     * @return FieldEntity
     * 
     * <!EN!>
     * Generates numeric field.
     * @param fc code
     * @param fvli FVLI
     * @param data numeric data
     * @return FieldEntity
     * 
     */
    public FieldData createFieldByNumber(int fc, int fvli, long data) {
        // The data width is fvli*2-4 characters, matching getData, which computes FVLI as bytes of
        // FD plus 2. For fvli 6 the width is 8 digits. A negative value's '-' counts toward the
        // length here.
        if (fvli * 2 - 4 < Long.toString(data).length()) {
            throw new IllegalArgumentException("FVLI\u304c\u30c7\u30fc\u30bf\u306b\u5bfe\u3057\u3066\u4e0d\u8db3");
        }
        StringBuffer sb = new StringBuffer(fvli * 2);

        if (0 <= data) {
            sb.append(Long.toString(data));
            while (sb.length() < fvli * 2 - 4) {
                // insert(0, 0) inserts the character '0'. For example, 42 with fvli 6 becomes
                // "00000042".
                sb.insert(0, 0);
            }
        } else {
            //負数は桁数分の10の補数を求め、残りを9で埋める。
            int ilen = Long.toString(Math.abs(data)).length();
            // base is 10 to the number of digits, so base - |data| is the complement within those
            // digits. For example, -123 gives 1000-123 = 877.
            long base = 1;
            for (int i = 0; i < ilen; i++) {
                base *= 10;
            }
            sb.append(Long.toString(base - Math.abs(data)));
            // This keeps leading zeros of the complement. For example, -999 gives 1, which becomes
            // "001".
            while (sb.length() < ilen) {
                sb.insert(0, 0);
            }
            // Filling with 9 extends the complement to the full width. For example, -999 with fvli
            // 6 gives "99999001", which equals 10^8 - 999.
            while (sb.length() < fvli * 2 - 4) {
                sb.insert(0, 9);
            }
        }
        return newField(fc, sb.toString());
    }

    /**
     * <!JA!>
     * バイナリ型のフィールドを生成します。
     * @param fc FC
     * @param fvli FVLI
     * @param data バイナリ
     * @return FieldEntity
     * 
     * <!EN!>
     * Generates binary field.
     * @param fc code
     * @param fvli FVLI
     * @param data binary data
     * @return FieldEntity
     * 
     */
    public FieldData createFieldByBinary(int fc, int fvli, String data) {
        // Unlike createFieldByString, odd lengths are allowed here. An empty string passes the
        // pattern and yields all zeros.
        if (fvli * 2 - 4 < data.length()) {
            throw new IllegalArgumentException("FVLI\u304c\u30c7\u30fc\u30bf\u306b\u5bfe\u3057\u3066\u4e0d\u8db3");
        }

        // The pattern must match exactly data.length() hex digits, so any other character is
        // rejected.
        if (
            !data.matches(
                new StringBuffer()
                    .append("[0-9a-fA-F]")
                    .append("{")
                    .append(data.length())
                    .append("}")
                    .toString())) {
            throw new IllegalArgumentException("\u30c7\u30fc\u30bf\u304c[0-9a-fA-F]\u3067\u306a\u3044");
        }

        StringBuffer sb = new StringBuffer(fvli * 2);
        sb.append(data.toUpperCase());
        // Left-pads with '0' to the width. For example, "abc" with fvli 4 gives "0ABC".
        while (sb.length() < (fvli * 2 - 4)) {
            sb.insert(0, 0);
        }
        return newField(fc, sb.toString());
    }

    /**
     * <!JA!>
     * 文字列型のフィールドを生成します。
     * @param fc FC
     * @param fvli FVLI
     * @param data 文字列(ただし16進文字）
     * @return FieldEntity
     * 
     * <!EN!>
     * Generates string field.
     * @param fc code
     * @param fvli FVLI
     * @param data string(strings must be hexadecimal.)
     * @return FieldEntity
     * 
     */
    public FieldData createFieldByString(int fc, int fvli, String data) {
        // Each byte is two hex digits, so an odd length cannot be a byte sequence. Unlike the
        // other builders, there is no length check against fvli here.
        if ((data.length() % 2) != 0) {
            throw new IllegalArgumentException("\u30c7\u30fc\u30bf\u9577\u304c\u5947\u6570");
        }
        if (
            !data.matches(
                new StringBuffer()
                    .append("[0-9a-fA-F]")
                    .append("{")
                    .append(data.length())
                    .append("}")
                    .toString())) {
            throw new IllegalArgumentException("\u30c7\u30fc\u30bf\u304c[0-9a-fA-F]\u3067\u306a\u3044");
        }

        StringBuffer sb = new StringBuffer(fvli * 2);
        sb.append(data.toUpperCase());
        while (sb.length() < (fvli * 2 - 4)) {
            // Right-pads with "20" pairs. Both the data length and the width are even, so padding
            // ends exactly on the width.
            sb.append(20);
        }
        // Data longer than the width is cut to fvli*2-4 characters. For example, "ABCDEF" with
        // fvli 4 becomes "ABCD".
        return newField(
            fc,
            sb.length() == (fvli * 2 - 4)
                ? sb.toString()
                : sb.toString().substring(0, (fvli * 2 - 4)));
    }

    /**
     * <!JA!>
     * 文字列型のフィールドを生成します。
     * @param fc FC
     * @param fvli FVLI
     * @param data 文字列(ただしWindows-31J )
     * @return FieldEntity
     * 
     * <!EN!>
     * Generates string field.
     * @param fc code
     * @param fvli FVLI
     * @param data string(Unicode string encoding "Windows-31J")
     * @return FieldEntity
     * 
     */
    public FieldData createFieldByMessage(int fc, int fvli, String data) {
        try {
            byte[] bt = data.getBytes("Windows-31J");
            StringBuffer sb = new StringBuffer(fvli * 2);

            for (int i = 0; i < bt.length; i++) {
                // Masking with 0x00ff turns a signed byte into 0..255, so byte -1 becomes 255
                // rather than a negative value.
                sb.append(toDumpString(bt[i] & 0x00ff, 0x10, 2));
            }
            return createFieldByString(fc, fvli, sb.toString());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("\u5909\u63db\u30a8\u30e9\u30fc");
        }
    }

    /**
     * <!JA!>
     * グループの挿入
     * @param item GroupEntity
     *
     * <!EN!>
     * Add new goroup
     * @param item GroupEntity
     *
     */
    public void addItem(ItemData item) {
        // No null check is made, yet toString and getData call methods on every stored item.
        items.add(item);
    }

    /**
     * <!JA!>
     * グループの個数を返します。
     * @return グループの数
     *
     * <!EN!>
     * Returns number of items 
     * @return number of items
     *
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * <!JA!>
     * グループ内のGroupを順番から指定します。
     * 一応コレクション的に見えるようにした。
     * @param index 添え字
     * @return GroupEntity
     *
     * <!EN!>
     * Returns ItemData object specified by index.
     * @param index index number
     * @return GroupEntity
     *
     */
    public ItemData getItem(int index) {
        if (!(index < getItemCount()) || !(0 <= index)) {
            return null;
        }
        return (ItemData) items.get(index);
    }

    /**
     * <!JA!>
     * 共通エリアの内容を文字列化したものを返します。
     * @return 共通エリアの文字列化したもの
     *
     * <!EN!>
     * Converts data to string.
     * @return data
     *
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(2000);

        if (isInit()) {
            sb.append(getTransactionHeader());
        }
        if (0 < getItemCount()) {
            for (int i = 0; i < getItemCount(); i++) {
                sb.append(getItem(i).toString());
            }
        }
        return sb.toString();
    }

    /**
     * <!JA!>
     * アイテム要素名取得
     *
     * @return item要素名
     *
     * <!EN!>
     * Gets element name.
     *
     * @return element name
     *
     */
    protected String getElementName() {
        return "Item";
    }

    /**
     * <!JA!>
     * 共通エリア全体の電文を返します。
     * @return 全電文
     *
     * <!EN!>
     * Returns message of entire transaction.
     * @return all messages
     *
     */
    public String getData() {
        StringBuffer sb = new StringBuffer(1000);

        // With no items, the base class data is returned instead of the group encoding.
        if (0 < getItemCount()) {
            int ivli = 0;
            int fvli = 0;
            StringBuffer sbitm = new StringBuffer(256);

            for (int i = 0; i < getItemCount(); i++) {
                // Each item's length starts at 4 bytes for its own IVLI, GC and GA. Field lengths
                // are added to it below.
                ivli = 4;
                // The item buffer is reused and emptied per item, because IVLI can only be written
                // once all its fields are summed.
                sbitm.setLength(0);
                ItemData id = getItem(i);
                sbitm.append(toDumpString(id.getCode(), 0x0A, 2));
                sbitm.append(toDumpString(id.getModifier(), 0x10, 2));
                for (int j = 0; j < id.getFieldCount(); j++) {
                    /* FVLI */
                    FieldData fd = id.getField(j);
                    String fdata = fd.getData();
                    // Two hex characters make one byte; 2 more bytes are for FVLI and FC. A field
                    // built with fvli 6 has 8 characters, giving 4+2 = 6 again. With two such
                    // fields, IVLI is 4+6+6 = 16.
                    fvli = (fdata.length() / 2) + 2;
                    sbitm.append(toDumpString(fvli, 0x10, 2));
                    /* FC */
                    sbitm.append(toDumpString(fd.getCode(), 0x0A, 2));
                    /* FD */
                    sbitm.append(fd.getData());
                    ivli += fvli;
                }
                // IVLI is written in front of the item body, since its value is known only after
                // the loop.
                sb.append(toDumpString(ivli, 0x10, 4)).append(sbitm.toString());
            }
            return sb.toString();
        } else {
            return super.getData();
        }
    }

}
