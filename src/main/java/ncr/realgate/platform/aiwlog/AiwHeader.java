/*
 * Fixed positions of the fields in a header read from the AIW-LOG chain, rising from VLI at 0 to
 * AIWH_LEN at 224, the header's total length. Each field's width is the gap to the next constant;
 * for example, TIME_STAMP at 72 runs up to FILLER_ROUTE at 79, which is seven positions. Blank
 * lines split the fields into blocks starting at 0, 8, 48, 80, 100, 144 and 192, and most blocks
 * close with a FILLER entry that pads up to the next block.
 */
package ncr.realgate.platform.aiwlog;

/**
 * AIW-LOGチェーンから読み出されるヘッダ内の各項目のオフセットを表す定数です。
 */
public class AiwHeader {
    /**
     * VLI spans four positions, up to HDR_ID at 4.
     */
    public final static int VLI = 0;
    public final static int HDR_ID = 4;

    public final static int NET_TYPE = 8;
    public final static int NET_STATUS = 10;
    public final static int NET_SEQ = 12;
    public final static int DST_SES_ID = 16;
    public final static int DST_IP_ADDRESS = 18;
    public final static int SRC_SES_ID = 22;
    public final static int SRC_IP_ADDRESS = 24;
    public final static int VLI_SAVE = 28;
    public final static int DST_MNE = 32;
    public final static int SRC_MNE = 36;
    public final static int SEND_TIME = 40;
    /**
     * One position, which pads the block up to MTC at 48.
     */
    public final static int FILLER_LAN = 47;

    public final static int MTC = 48;
    public final static int DST_SVR_ID = 50;
    public final static int SRC_SVR_ID = 52;
    public final static int FUNCTION = 54;
    public final static int ATTRIBUTE = 56;
    public final static int STATUS = 58;
    public final static int DST_KEY = 60;
    public final static int AIW_NO = 64;
    public final static int LOG_SEQ_NO = 66;
    public final static int LOG_STATUS = 70;
    public final static int TIME_STAMP = 72;
    public final static int FILLER_ROUTE = 79;

    public final static int FC = 80;
    public final static int STAT = 82;
    public final static int PRIORITY = 84;
    public final static int RMTC = 86;
    public final static int RETURN_KEY = 88;
    public final static int MTC_SAVE = 92;
    public final static int RMTC_SAVE = 94;
    public final static int RETURN_KEY_SAVE = 96;

    public final static int AI1 = 100;
    public final static int AI2 = 104;
    public final static int AI3 = 108;
    public final static int OFFSET1 = 112;
    public final static int LENGTH1 = 116;
    public final static int OFFSET2 = 120;
    public final static int LENGTH2 = 124;
    public final static int SVR_OFFSET = 128;
    public final static int SVR_LENGTH = 132;
    /**
     * Eight positions of padding, up to HOST_ID at 144.
     */
    public final static int FILLER_PLAT = 136;

    public final static int HOST_ID = 144;
    public final static int CCP_ID = 146;
    public final static int DEV_TYPE = 148;
    public final static int RCVRY_FLAG = 150;
    /**
     * RCVRY_FLAG and REAL_FLAG each occupy one position.
     */
    public final static int REAL_FLAG = 151;
    public final static int TR_TYPE = 152;
    public final static int GQ_CODE = 154;
    public final static int TQ_CODE = 156;
    public final static int MLC_NO = 158;
    public final static int APL_ADDR = 160;
    public final static int STORE_NO = 164;
    public final static int TERM_NO = 166;
    public final static int TR_NO = 168;
    public final static int RE_SCHEDULE = 172;
    public final static int ALTERNATE_FLAG = 173;
    public final static int NSP_FLAG = 174;
    public final static int NSP_HDR = 175;
    public final static int NSP_OFFSET = 176;
    public final static int RESEND_FLAG = 180;
    /**
     * Eleven positions of padding, up to DNA_TYPE at 192.
     */
    public final static int FILLER_STORE = 181;

    public final static int DNA_TYPE = 192;
    public final static int CASSETTE_ID = 193;
    public final static int FILLER_DNA = 194;
    public final static int PF = 196;
    public final static int PT = 197;
    public final static int LOA = 198;
    public final static int LDA = 200;
    public final static int M_ID = 202;
    public final static int SP = 203;
    public final static int MPH_SEQ_NO = 204;
    public final static int DP = 205;
    public final static int BUF_COUNTER = 206;
    /**
     * Two positions, followed by BUF1_TYPE with one.
     */
    public final static int BUF1_VLI = 207;
    public final static int BUF1_TYPE = 209;
    public final static int BUF2_VLI = 210;
    public final static int BUF2_TYPE = 212;
    public final static int BUF1_FUNC = 213;
    public final static int QUAL_SP = 215;
    public final static int QUAL_DP = 216;
    public final static int FILLER_TERM = 217;

    /**
     * Not a field, but the end of the header: FILLER_TERM covers positions 217 to 223.
     */
    public final static int AIWH_LEN = 224;

    /**
     * The class holds only constants and is not meant to be instantiated directly.
     */
    protected AiwHeader() {
    }
}
