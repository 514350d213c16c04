/*
 * Writes integer values into a caller-supplied byte record at fixed offsets, and renders a byte
 * range as a hex-and-text dump. Each named setter checks that the array is non-null and that its
 * own start offset exists, then hands off to one shared encoder. The encoders cover 2- and 4-byte
 * little-endian, 2- and 4-byte big-endian, and 4- or 8-digit packed decimal, and each one rechecks
 * the full width it writes. No state is kept between calls, and no two named field ranges overlap,
 * so the setters can run in any order on one buffer. dumpByteArray builds the whole listing in
 * memory and writes it to the stream in one call.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static-only helper with no fields, so calls share nothing except the array each caller passes
 * in.
 */
public class RsfReformatHelper {
    /**
     * Stores value as a 4-byte little-endian integer at the very start of the record.
     */
    public final static void setVli(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setVli");
        }
        // Only an empty array is rejected here; lengths 1 to 3 pass this check and are then
        // rejected by setIL's own width check, so that exception's message names setIL instead.
        if (data.length <= 0) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setVli offset/length error");
        }
        // Fills bytes 0..3, e.g. 300 (0x12C) becomes 2C 01 00 00.
        setIL(data, 0, value);
    }

    public final static void setNet_type(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setNet_type");
        }
        // As in every named setter, this check only proves index 8 exists; a 9-byte array passes
        // here and setSL then throws because index 9 is missing.
        if (data.length <= 8) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setNet_type offset/length error");
        }
        // Bytes 8..9, low byte first.
        setSL(data, 8, value);
    }

    public final static void setNet_status(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setNet_status");
        }
        if (data.length <= 10) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setNet_status offset/length error");
        }
        // Bytes 10..11, low byte first.
        setSL(data, 10, value);
    }

    public final static void setNet_seq(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setNet_seq");
        }
        if (data.length <= 12) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setNet_seq offset/length error");
        }
        // Bytes 12..15, little-endian.
        setIL(data, 12, value);
    }

    public final static void setDst_ses_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDst_ses_id");
        }
        if (data.length <= 16) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDst_ses_id offset/length error");
        }
        // Bytes 16..17, low byte first.
        setSL(data, 16, value);
    }

    public final static void setDst_ip_address(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDst_ip_address");
        }
        if (data.length <= 18) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDst_ip_address offset/length error");
        }
        // Bytes 18..21, little-endian, so the int 0x01020304 is laid down as 04 03 02 01.
        setIL(data, 18, value);
    }

    public final static void setSrc_ses_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSrc_ses_id");
        }
        if (data.length <= 22) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSrc_ses_id offset/length error");
        }
        // Bytes 22..23, low byte first.
        setSL(data, 22, value);
    }

    public final static void setSrc_ip_address(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSrc_ip_address");
        }
        if (data.length <= 24) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSrc_ip_address offset/length error");
        }
        // Bytes 24..27, little-endian.
        setIL(data, 24, value);
    }

    public final static void setVli_save(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setVli_save");
        }
        if (data.length <= 28) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setVli_save offset/length error");
        }
        // Bytes 28..31, little-endian.
        setIL(data, 28, value);
    }

    public final static void setDst_mne(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDst_mne");
        }
        if (data.length <= 32) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDst_mne offset/length error");
        }
        // Bytes 32..35, little-endian.
        setIL(data, 32, value);
    }

    public final static void setSrc_mne(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSrc_mne");
        }
        if (data.length <= 36) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSrc_mne offset/length error");
        }
        // Bytes 36..39, little-endian.
        setIL(data, 36, value);
    }

    public final static void setSend_time(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSend_time");
        }
        if (data.length <= 40) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSend_time offset/length error");
        }
        // Bytes 40..43, little-endian; no setter in this class writes bytes 44..47.
        setIL(data, 40, value);
    }

    public final static void setMtc(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setMtc");
        }
        if (data.length <= 48) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setMtc offset/length error");
        }
        // Bytes 48..49, low byte first.
        setSL(data, 48, value);
    }

    public final static void setDst_svr_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDst_svr_id");
        }
        if (data.length <= 50) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDst_svr_id offset/length error");
        }
        // Bytes 50..51, low byte first.
        setSL(data, 50, value);
    }

    public final static void setSrc_svr_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSrc_svr_id");
        }
        if (data.length <= 52) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSrc_svr_id offset/length error");
        }
        // Bytes 52..53, low byte first.
        setSL(data, 52, value);
    }

    public final static void setFunction(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setFunction");
        }
        if (data.length <= 54) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setFunction offset/length error");
        }
        // Bytes 54..55, low byte first.
        setSL(data, 54, value);
    }

    public final static void setAttribute(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setAttribute");
        }
        if (data.length <= 56) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setAttribute offset/length error");
        }
        // Bytes 56..57, low byte first.
        setSL(data, 56, value);
    }

    public final static void setStatus(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setStatus");
        }
        if (data.length <= 58) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setStatus offset/length error");
        }
        // Bytes 58..59, low byte first.
        setSL(data, 58, value);
    }

    public final static void setDst_key(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDst_key");
        }
        if (data.length <= 60) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDst_key offset/length error");
        }
        // Bytes 60..63, little-endian.
        setIL(data, 60, value);
    }

    public final static void setAiw_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setAiw_no");
        }
        if (data.length <= 64) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setAiw_no offset/length error");
        }
        // Bytes 64..65, low byte first.
        setSL(data, 64, value);
    }

    public final static void setLog_seq_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLog_seq_no");
        }
        if (data.length <= 66) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLog_seq_no offset/length error");
        }
        // Bytes 66..69, little-endian; setIL needs no 4-byte alignment, so offset 66 works as well
        // as any other.
        setIL(data, 66, value);
    }

    public final static void setLog_status(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLog_status");
        }
        if (data.length <= 70) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLog_status offset/length error");
        }
        // Bytes 70..71, low byte first; no setter here writes bytes 72..79.
        setSL(data, 70, value);
    }

    public final static void setFc(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setFc");
        }
        if (data.length <= 80) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setFc offset/length error");
        }
        // Bytes 80..81, low byte first.
        setSL(data, 80, value);
    }

    public final static void setStat(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setStat");
        }
        if (data.length <= 82) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setStat offset/length error");
        }
        // Bytes 82..83, low byte first.
        setSL(data, 82, value);
    }

    public final static void setPriority(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setPriority");
        }
        if (data.length <= 84) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setPriority offset/length error");
        }
        // Bytes 84..85, low byte first.
        setSL(data, 84, value);
    }

    public final static void setRmtc(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setRmtc");
        }
        if (data.length <= 86) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setRmtc offset/length error");
        }
        // Bytes 86..87, low byte first.
        setSL(data, 86, value);
    }

    public final static void setReturn_key(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setReturn_key");
        }
        if (data.length <= 88) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setReturn_key offset/length error");
        }
        // Bytes 88..91, little-endian.
        setIL(data, 88, value);
    }

    public final static void setMtc_save(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setMtc_save");
        }
        if (data.length <= 92) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setMtc_save offset/length error");
        }
        // Bytes 92..93, low byte first.
        setSL(data, 92, value);
    }

    public final static void setRmtc_save(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setRmtc_save");
        }
        if (data.length <= 94) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setRmtc_save offset/length error");
        }
        // Bytes 94..95, low byte first.
        setSL(data, 94, value);
    }

    public final static void setReturn_key_save(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setReturn_key_save");
        }
        if (data.length <= 96) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setReturn_key_save offset/length error");
        }
        // Bytes 96..99, little-endian.
        setIL(data, 96, value);
    }

    public final static void setAi1(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setAi1");
        }
        if (data.length <= 100) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setAi1 offset/length error");
        }
        // Bytes 100..103, little-endian.
        setIL(data, 100, value);
    }

    public final static void setAi2(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setAi2");
        }
        if (data.length <= 104) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setAi2 offset/length error");
        }
        // Bytes 104..107, little-endian.
        setIL(data, 104, value);
    }

    public final static void setAi3(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setAi3");
        }
        if (data.length <= 108) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setAi3 offset/length error");
        }
        // Bytes 108..111, little-endian.
        setIL(data, 108, value);
    }

    public final static void setOffset1(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setOffset1");
        }
        if (data.length <= 112) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setOffset1 offset/length error");
        }
        // Bytes 112..115, little-endian.
        setIL(data, 112, value);
    }

    public final static void setLength1(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLength1");
        }
        if (data.length <= 116) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLength1 offset/length error");
        }
        // Bytes 116..119, little-endian.
        setIL(data, 116, value);
    }

    public final static void setOffset2(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setOffset2");
        }
        if (data.length <= 120) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setOffset2 offset/length error");
        }
        // Bytes 120..123, little-endian.
        setIL(data, 120, value);
    }

    public final static void setLength2(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLength2");
        }
        if (data.length <= 124) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLength2 offset/length error");
        }
        // Bytes 124..127, little-endian.
        setIL(data, 124, value);
    }

    public final static void setSvr_offset(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSvr_offset");
        }
        if (data.length <= 128) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSvr_offset offset/length error");
        }
        // Bytes 128..131, little-endian.
        setIL(data, 128, value);
    }

    public final static void setSvr_length(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSvr_length");
        }
        if (data.length <= 132) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSvr_length offset/length error");
        }
        // Bytes 132..135, little-endian; no setter here writes bytes 136..143.
        setIL(data, 132, value);
    }

    public final static void setHost_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setHost_id");
        }
        if (data.length <= 144) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setHost_id offset/length error");
        }
        // Bytes 144..145 are written high byte first, unlike the little-endian fields before them,
        // so 0x0102 is stored as 01 02.
        setSB(data, 144, value);
    }

    public final static void setCcp_id(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setCcp_id");
        }
        if (data.length <= 146) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setCcp_id offset/length error");
        }
        // Bytes 146..147, high byte first.
        setSB(data, 146, value);
    }

    public final static void setDev_type(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setDev_type");
        }
        if (data.length <= 148) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setDev_type offset/length error");
        }
        // Bytes 148..149, high byte first; no setter here writes bytes 150..151.
        setSB(data, 148, value);
    }

    public final static void setTr_type(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setTr_type");
        }
        if (data.length <= 152) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setTr_type offset/length error");
        }
        // Bytes 152..153, high byte first.
        setSB(data, 152, value);
    }

    public final static void setGq_code(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setGq_code");
        }
        if (data.length <= 154) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setGq_code offset/length error");
        }
        // Bytes 154..155, high byte first.
        setSB(data, 154, value);
    }

    public final static void setTq_code(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setTq_code");
        }
        if (data.length <= 156) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setTq_code offset/length error");
        }
        // Bytes 156..157, high byte first.
        setSB(data, 156, value);
    }

    public final static void setMlc_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setMlc_no");
        }
        if (data.length <= 158) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setMlc_no offset/length error");
        }
        // Bytes 158..159 switch back to low byte first.
        setSL(data, 158, value);
    }

    public final static void setApl_addr(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setApl_addr");
        }
        if (data.length <= 160) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setApl_addr offset/length error");
        }
        // Bytes 160..163, little-endian.
        setIL(data, 160, value);
    }

    public final static void setStore_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setStore_no");
        }
        if (data.length <= 164) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setStore_no offset/length error");
        }
        // Bytes 164..165 hold four packed decimal digits, so 123 is stored as 01 23 rather than as
        // a binary value.
        setSK(data, 164, value);
    }

    public final static void setTerm_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setTerm_no");
        }
        if (data.length <= 166) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setTerm_no offset/length error");
        }
        // Bytes 166..167, four packed decimal digits.
        setSK(data, 166, value);
    }

    public final static void setTr_no(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setTr_no");
        }
        if (data.length <= 168) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setTr_no offset/length error");
        }
        // Bytes 168..171 hold eight packed decimal digits, e.g. 4567 becomes 00 00 45 67; no
        // setter here writes bytes 172..197.
        setIK(data, 168, value);
    }

    public final static void setLoa(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLoa");
        }
        if (data.length <= 198) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLoa offset/length error");
        }
        // Bytes 198..199, low byte first.
        setSL(data, 198, value);
    }

    public final static void setLda(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setLda");
        }
        if (data.length <= 200) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setLda offset/length error");
        }
        // Bytes 200..201, low byte first.
        setSL(data, 200, value);
    }

    public final static void setBuf1_vli(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setBuf1_vli");
        }
        if (data.length <= 207) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setBuf1_vli offset/length error");
        }
        // Bytes 207..208 start at an odd offset, which setSL handles the same as any other.
        setSL(data, 207, value);
    }

    public final static void setBuf2_vli(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setBuf2_vli");
        }
        if (data.length <= 210) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setBuf2_vli offset/length error");
        }
        // Bytes 210..211, low byte first.
        setSL(data, 210, value);
    }

    public final static void setBuf1_func(byte[] data, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setBuf1_func");
        }
        if (data.length <= 213) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setBuf1_func offset/length error");
        }
        // Bytes 213..214; 214 is the highest index any named setter writes, so a buffer of at
        // least 215 bytes satisfies every setter.
        setSL(data, 213, value);
    }

    /* Writes a 16-bit value, little-endian. */
    public final static void setSL(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSL");
        }
        // A negative offset passes this check, and the array store below then throws
        // ArrayIndexOutOfBoundsException, which is still an IndexOutOfBoundsException.
        if (data.length <= offset + 1) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSL offset/length error");
        }
        // Bits above 16 are dropped and the sign extension from >> is masked off, so 0x12345
        // writes 45 23 and -1 writes FF FF.
        data[offset] = (byte) (value & 0xff);
        data[offset + 1] = (byte) (value >> 8 & 0xff);
    }

    /**
     * Same checks and truncation as setSL, but the high byte goes first, so 0x1234 is stored as 12
     * 34.
     */
    public final static void setSB(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSB");
        }
        if (data.length <= offset + 1) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSB offset/length error");
        }
        data[offset + 1] = (byte) (value & 0xff);
        data[offset] = (byte) (value >> 8 & 0xff);
    }

    /**
     * Encodes the last four decimal digits of value as packed BCD, one digit per nibble, with the
     * thousands digit in the high nibble of the first byte; 1234 becomes 12 34, and 12345 keeps
     * only 2345 and becomes 23 45.
     */
    public final static void setSK(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setSK");
        }
        if (data.length <= offset + 1) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setSK offset/length error");
        }
        data[offset] = (byte) (value / 1000 % 10);
        // The compound shift narrows back to byte without a cast; a digit of 9 becomes 0x90, which
        // is negative as a Java byte, but only its bit pattern is stored, and adding the next
        // digit fills the empty low nibble.
        data[offset] <<= 4;
        data[offset] += (byte) (value / 100 % 10);
        data[offset + 1] = (byte) (value / 10 % 10);
        data[offset + 1] <<= 4;
        data[offset + 1] += (byte) (value % 10);
    }

    /**
     * Stores all 32 bits low byte first at offset..offset+3, the encoding behind every 4-byte
     * named setter.
     */
    public final static void setIL(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setIL");
        }
        // The check covers the last of the four bytes, so an array shorter than offset+4 throws
        // before any byte is changed.
        if (data.length <= offset + 3) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setIL offset/length error");
        }
        // Each shift is masked to one byte, so the sign of value only shows in the top byte:
        // 0x11223344 gives 44 33 22 11, and -2 gives FE FF FF FF.
        data[offset] = (byte) (value & 0xff);
        data[offset + 1] = (byte) (value >> 8 & 0xff);
        data[offset + 2] = (byte) (value >> 16 & 0xff);
        data[offset + 3] = (byte) (value >> 24 & 0xff);
    }

    /**
     * Mirror of setIL with the most significant byte first, so 0x11223344 is stored as 11 22 33
     * 44.
     */
    public final static void setIB(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setIB");
        }
        if (data.length <= offset + 3) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setIB offset/length error");
        }
        data[offset + 3] = (byte) (value & 0xff);
        data[offset + 2] = (byte) (value >> 8 & 0xff);
        data[offset + 1] = (byte) (value >> 16 & 0xff);
        data[offset] = (byte) (value >> 24 & 0xff);
    }

    /**
     * Packs the last eight decimal digits of value into four bytes, two digits per byte, with the
     * most significant digit first.
     */
    public final static void setIK(byte[] data, int offset, int value)
            throws
            NullPointerException, IndexOutOfBoundsException {
        if (data == null) {
            throw new NullPointerException(
                    "RsfReformatHelper.setIK");
        }
        if (data.length <= offset + 3) {
            throw new IndexOutOfBoundsException(
                    "RsfReformatHelper.setIK offset/length error");
        }
        // Each byte takes a pair of decimal places, the higher one shifted into the high nibble;
        // 12345678 becomes 12 34 56 78, and 123456789 loses its leading digit and becomes 23 45 67
        // 89.
        data[offset] = (byte) (value / 10000000 % 10);
        data[offset] <<= 4;
        data[offset] += (byte) (value / 1000000 % 10);
        data[offset + 1] = (byte) (value / 100000 % 10);
        data[offset + 1] <<= 4;
        data[offset + 1] += (byte) (value / 10000 % 10);
        data[offset + 2] = (byte) (value / 1000 % 10);
        data[offset + 2] <<= 4;
        data[offset + 2] += (byte) (value / 100 % 10);
        data[offset + 3] = (byte) (value / 10 % 10);
        data[offset + 3] <<= 4;
        data[offset + 3] += (byte) (value % 10);
    }

    /**
     * Writes a listing of up to length bytes from offset, 16 per line: two hex digits and a space
     * per byte, padded to 48 columns, then the same bytes as text between bars.
     */
    public final static void dumpByteArray(OutputStream out,
                                           byte[] data,
                                           int offset,
                                           int length)
            throws
            IOException,
            NullPointerException,
            IndexOutOfBoundsException {

        // Hex digit lookup, indexed by one nibble (0..15).
        char[] HexTbl =
                {
                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
                };
        int ASCII_OFS = '0';
        // The whole dump is built here and sent to out only once, at the end.
        StringBuffer sb = new StringBuffer();
        int end_of_block;

        if (data == null) {
            throw new NullPointerException(
                    "dumpByteArray: data is null");
        } else if (0 <= offset && offset < data.length) {
            // A length that runs past the end is clamped, e.g. 20 bytes, offset 10, length 100
            // dumps bytes 10..19; a zero or negative length leaves end_of_block at or before
            // offset, so no lines are built and only an empty byte array is written.
            if (offset + length > data.length) {
                end_of_block = data.length;
            } else {
                end_of_block = offset + length;
            }
        } else {
            throw new IndexOutOfBoundsException(
                    new StringBuffer("dumpByteArray ")
                            .append(offset)
                            .append("/")
                            .append(data.length)
                            .toString());
        }

        /* set when a double-byte character was split across two dump lines */
        boolean hankake = false;

        // One pass per output line; offset advances inside the hex loop, and hankake carries over
        // from one pass to the next.
        while (offset < end_of_block) {
            int ix = 0;
            // Remembers where the line began, so the text column can reread the same bytes after
            // offset has moved past them.
            int startcnt = offset;
            for (; ix < 16 && offset < end_of_block; ix++, offset++) {
                int x = data[offset];
                // Turns the signed byte into 0..255 so the shifts index HexTbl correctly; 0xC8
                // reads as -56, becomes 200, and prints as C8.
                if (x < 0) {
                    x += 256;
                }
                sb.append(HexTbl[x >> 4])
                        .append(HexTbl[x & 0x0f])
                        .append(" ");
            }
            // Each byte used 3 columns; a final line of 5 bytes wrote 15, so 33 spaces follow and
            // the bar lines up at column 48 as on full lines.
            for (int j = ix * 3; j < 3 * 16; j++) {
                sb.append(" ");
            }
            sb.append("|");
            // Collects this line's text bytes raw; toString() later decodes them with the platform
            // default charset, so how non-ASCII bytes look depends on that charset.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            for (int j = 0; j < ix; j++) {
                // The previous line already emitted this byte as the second half of a split pair,
                // so it is shown here only as a dot.
                if (hankake) {
                    hankake = false;
                    os.write('.');
                } else {
                    int chkchr = data[startcnt + j] & 0xff;
                    // Printable ASCII from space through tilde is shown as itself; 0x7F and
                    // control bytes fall through to a dot.
                    if (chkchr >= 0x20 && chkchr < 0x7f) {
                        os.write(chkchr);
                    } else if (chkchr >= 0xa0 && chkchr <= 0xdf) {
                        os.write(chkchr);
                    } else if ((chkchr >= 0x81 && chkchr <= 0x9f)
                            || (chkchr >= 0xe0 && chkchr <= 0xef)) {
                        // The partner byte is on this same line, so it can be checked before
                        // either byte is written.
                        if (j < ix - 1) {
                            int subchr = data[startcnt + j + 1] & 0xff;
                            // A valid second byte is 0x40..0xFC except 0x7F; the pair is written
                            // together and j skips the second byte.
                            if (subchr >= 0x40 && subchr <= 0xfc
                                    && subchr != 0x7f) {
                                os.write(chkchr);
                                os.write(subchr);
                                ++j;
                            } else {
                                // An invalid second byte is still consumed, so 0x81 followed by
                                // 0x20 shows as two dots, and the space is not printed on its own.
                                os.write('.');
                                os.write('.');
                                ++j;
                            }
                        } else if (startcnt + j + 1 < end_of_block) {
                            os.write(chkchr);
                            // write(int) keeps only the low 8 bits, so a negative byte value is
                            // written as the same raw byte.
                            os.write(data[startcnt + j + 1]);
                            ++j;
                            hankake = true;
                        } else {
                            // A lead byte at the very end of the dumped range has no partner, so
                            // it is shown as a dot.
                            os.write('.');
                        }
                    } else {
                        // Remaining values (controls, 0x7F, 0x80, 0xF0..0xFF) are shown as dots.
                        os.write('.');
                    }
                }
            }
            sb.append(os.toString());
            sb.append("|");
            sb.append('\n');
        }
        // Encoded with the platform default charset in a single write; out is neither flushed nor
        // closed, so the caller keeps ownership of the stream.
        out.write(sb.toString().getBytes());
    }
}
