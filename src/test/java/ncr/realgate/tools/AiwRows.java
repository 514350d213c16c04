package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import ncr.realgate.platform.aiwlog.AiwLog;

/**
 * AIW log entries as the AIW middleware leaves them: a row of ET_AIWSTATnn and the message in
 * ET_AIWDATAnn, a DC message (type 204) after the 224-byte AIW header, made of items of fields
 * (the input of AiwRerun, PostLog, AiwToXml).
 */
public class AiwRows {

    /** The value as BCD of n bytes: 101 in 2 bytes is 01 01. */
    static byte[] bcd(long value, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, value /= 100)
            b[i] = (byte) (((value / 10 % 10) << 4) | (value % 10));
        return b;
    }

    /** A field: length, code (BCD), data. */
    public static byte[] field(int code, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(data.length + 2);
        b.write(bcd(code, 1)[0]);
        b.write(data, 0, data.length);
        return b.toByteArray();
    }

    /** An item: length (big endian), code (BCD), attribute, fields. */
    public static byte[] item(int code, byte[][] fields) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++)
            b.write(fields[i], 0, fields[i].length);
        byte[] f = b.toByteArray();
        b = new ByteArrayOutputStream();
        b.write((f.length + 4) >> 8);
        b.write(f.length + 4);
        b.write(bcd(code, 1)[0]);
        b.write(0);
        b.write(f, 0, f.length);
        return b.toByteArray();
    }

    /**
     * Adds entry seq of AIW number aiwno: a DC message of store, terminal and transaction txid,
     * transaction type trType, GQ gq, made on 2024-05-01 12:34:56 with the items given.
     */
    public static void insert(Connection c, int aiwno, int seq, int store, int term, int txid, int trType, int gq,
                              byte[][] items) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < items.length; i++)
            b.write(items[i], 0, items[i].length);
        byte[] data = b.toByteArray();
        byte[] msg = new byte[AiwLog.AIWH_LEN + 22 + data.length];
        System.arraycopy("A010".getBytes(), 0, msg, 32, 4);
        AiwLog.PlatformHeader.setOffset(msg, AiwLog.AIWH_LEN);
        AiwLog.PlatformHeader.setLength(msg, 22 + data.length);
        System.arraycopy(new byte[] {(byte) 0xD1, 0x01}, 0, msg, 146, 2);
        msg[152] = (byte) (trType >> 8);
        msg[153] = (byte) trType;
        System.arraycopy(bcd(gq, 2), 0, msg, 154, 2);
        System.arraycopy(bcd(store, 2), 0, msg, 164, 2);
        System.arraycopy(bcd(term, 2), 0, msg, 166, 2);
        System.arraycopy(bcd(txid, 2), 0, msg, 170, 2);
        int h = AiwLog.AIWH_LEN;
        msg[h + 2] = (byte) AiwLog.MTYPE_DC;
        System.arraycopy(bcd(240501, 3), 0, msg, h + 4, 3);
        msg[h + 7] = bcd(1, 1)[0];
        System.arraycopy(bcd(store, 2), 0, msg, h + 8, 2);
        System.arraycopy(bcd(term, 2), 0, msg, h + 10, 2);
        System.arraycopy(bcd(123456, 3), 0, msg, h + 12, 3);
        System.arraycopy(bcd(txid, 2), 0, msg, h + 18, 2);
        System.arraycopy(bcd(gq, 2), 0, msg, h + 20, 2);
        System.arraycopy(data, 0, msg, h + 22, data.length);

        String nn = (aiwno < 10 ? "0" : "") + aiwno;
        PreparedStatement s = c.prepareStatement("insert into ET_AIWSTAT" + nn + " values (?,?,?,?,'123456.000',null,CURRENT_DATE)");
        s.setInt(1, seq);
        s.setBytes(2, new byte[] {0});
        s.setBytes(3, new byte[] {(byte) (trType >> 8), (byte) trType, (byte) (gq >> 8), (byte) gq});
        byte[] st = new byte[4];
        System.arraycopy(bcd(store, 2), 0, st, 0, 2);
        System.arraycopy(bcd(term, 2), 0, st, 2, 2);
        s.setBytes(4, st);
        s.executeUpdate();
        s = c.prepareStatement("insert into ET_AIWDATA" + nn + " values (?,?)");
        s.setInt(1, seq);
        s.setBytes(2, msg);
        s.executeUpdate();
        s.close();
    }
}
