-- Schema of the realgate database on the H2 stand-in (H2 2.x, MODE=Oracle).
-- Every statement is "if not exists", so the script can run at every start.
-- Column order matters where the code reads a table by position (select * / select t.*, or an
-- insert without a column list): TXL_TXLOG, WRK_SVR_Status, MST_SYS_Corporate, MST_CAL_BizDay,
-- PRM_SYS_TIMEZONE, TXL_XMLCTL, TXL_AIWSTATnn/ET_AIWSTATnn. BCD and binary values are RAW (read
-- with getBytes). In MODE=Oracle a DATE column holds date and time to the second, as on Oracle.

------------------------------------------------------------------------------------------------
-- Store information (platform.sinfo, table.*)
------------------------------------------------------------------------------------------------

-- StoreInfoImpl.setupCorps; table.SysCorporate reads t.* by position 1..5.
CREATE TABLE IF NOT EXISTS MST_SYS_Corporate (
    CorpID          NUMBER(10)      NOT NULL,
    BizDate         DATE,
    BizDateLine     NUMBER(4),
    Name            VARCHAR2(40),
    AltName         VARCHAR2(40),
    CONSTRAINT PK_MST_SYS_Corporate PRIMARY KEY (CorpID)
);

-- sinfo.StoreTable.
CREATE TABLE IF NOT EXISTS MST_SYS_STORE (
    CorpID          NUMBER(10)      NOT NULL,
    StoreID         NUMBER(4)       NOT NULL,
    Name            VARCHAR2(40),
    AltName         VARCHAR2(40),
    CONSTRAINT PK_MST_SYS_STORE PRIMARY KEY (CorpID, StoreID)
);

-- sinfo.CalendarTable (rows of one CalDate); table.CalBizDay reads t.* by position 1..27.
CREATE TABLE IF NOT EXISTS MST_CAL_BizDay (
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    CalDate             DATE        NOT NULL,
    DowCode             NUMBER(1),
    AccumBizDays        NUMBER(5),
    AccumNonBizDays     NUMBER(5),
    AccumHolidays       NUMBER(5),
    Holiday             NUMBER(1),
    NonBizDay           NUMBER(1),
    WeeklyProcess       NUMBER(1),
    MidMonthProcess     NUMBER(1),
    MonthEndProcess     NUMBER(1),
    ClosingProcess      NUMBER(1),
    PeriodEndProcess    NUMBER(1),
    HostClosingFlag     NUMBER(1),
    WeatherCode1        NUMBER(2),
    Conjunction1        NUMBER(1),
    WeatherCode2        NUMBER(2),
    LyCalDate           DATE,
    LyDowCode           NUMBER(1),
    LyAccumBizDays      NUMBER(5),
    LyAccumNonBizDays   NUMBER(5),
    LyHoliday           NUMBER(1),
    LyNonBizDay         NUMBER(1),
    LyWeather1          NUMBER(2),
    LyConjunction1      NUMBER(1),
    LyWeather2          NUMBER(2),
    CONSTRAINT PK_MST_CAL_BizDay PRIMARY KEY (CorpID, StoreID, CalDate)
);

-- sinfo.TerminalTable, sinfo.CommonTerminalTable (rows whose begin..end covers the day).
CREATE TABLE IF NOT EXISTS MST_TRM_Info (
    CorpID          NUMBER(10)      NOT NULL,
    StoreID         NUMBER(4)       NOT NULL,
    TermID          NUMBER(4)       NOT NULL,
    TermBeginDate   DATE            NOT NULL,
    TermEndDate     DATE            NOT NULL,
    TermType        NUMBER(2),
    FloorCode       NUMBER(3),
    CONSTRAINT PK_MST_TRM_Info PRIMARY KEY (CorpID, StoreID, TermID, TermBeginDate)
);

-- sinfo.TermTypeTable.
CREATE TABLE IF NOT EXISTS MST_TRM_Type (
    TermType        NUMBER(2)       NOT NULL,
    NonNqcFlag      NUMBER(1),
    GrossFlag       NUMBER(1),
    OutputFlag      NUMBER(1),
    Name            VARCHAR2(40),
    AltName         VARCHAR2(40),
    CONSTRAINT PK_MST_TRM_Type PRIMARY KEY (TermType)
);

-- sinfo.GqTable.
CREATE TABLE IF NOT EXISTS PRM_IRT_GQcode (
    GQ              NUMBER(4)       NOT NULL,
    ReceivedOrYet   NUMBER(1),
    CashOrCr        NUMBER(1),
    SalesRefundKind NUMBER(1),
    TxKind          NUMBER(2),
    CrKind          NUMBER(2),
    Name            VARCHAR2(40),
    AltName         VARCHAR2(40),
    CONSTRAINT PK_PRM_IRT_GQcode PRIMARY KEY (GQ)
);

-- sinfo.RealGqTable: GQ ranges per CCID; CCID 'DFFF' is the fallback of getRealGqItem.
CREATE TABLE IF NOT EXISTS PRM_IRT_REALGQ (
    CCID            VARCHAR2(4)     NOT NULL,
    GQMinValue      NUMBER(4)       NOT NULL,
    GQMaxValue      NUMBER(4)       NOT NULL,
    CONSTRAINT PK_PRM_IRT_REALGQ PRIMARY KEY (CCID, GQMinValue)
);

-- sinfo.SvrStoreTable: the CCID of each store (one per corporation and store).
CREATE TABLE IF NOT EXISTS PRM_SYS_SVRSTORE (
    CorpID          NUMBER(10)      NOT NULL,
    StoreID         NUMBER(4)       NOT NULL,
    CCID            VARCHAR2(4)     NOT NULL,
    CONSTRAINT PK_PRM_SYS_SVRSTORE PRIMARY KEY (CorpID, StoreID)
);

-- sinfo.SysTimezoneTable; table.SysTimezone reads t.* by position 1..6. Times are hhmm numbers.
CREATE TABLE IF NOT EXISTS PRM_SYS_TIMEZONE (
    CorpID          NUMBER(10)      NOT NULL,
    TimezoneCode    NUMBER(2)       NOT NULL,
    StartTime       NUMBER(4),
    EndTime         NUMBER(4),
    Name            VARCHAR2(40),
    AltName         VARCHAR2(40),
    CONSTRAINT PK_PRM_SYS_TIMEZONE PRIMARY KEY (CorpID, TimezoneCode)
);

-- sinfo.TqGqTable: the GQ of a TQ per store.
CREATE TABLE IF NOT EXISTS PRM_IRT_TQGQ (
    CorpID          NUMBER(10)      NOT NULL,
    StoreID         NUMBER(4)       NOT NULL,
    TQ              NUMBER(4)       NOT NULL,
    GQ              NUMBER(4)       NOT NULL,
    CONSTRAINT PK_PRM_IRT_TQGQ PRIMARY KEY (CorpID, StoreID, TQ)
);

------------------------------------------------------------------------------------------------
-- Credit parameters (platform.credit). CorpID 9999999999 and StoreID 9999 are the "all" rows.
------------------------------------------------------------------------------------------------

-- credit.CreditInfoTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_Info (
    SamplingCode        NUMBER(4)   NOT NULL,
    CrKind              NUMBER(2)   NOT NULL,
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    Jis1SamplingCode    NUMBER(4),
    Jis2SamplingCode    NUMBER(4),
    CardNumDigits       NUMBER(2),
    ExpEmbsType         NUMBER(2),
    CdvCode             NUMBER(4),
    CrCompanyID         NUMBER(4),
    InternalCompanyID   NUMBER(4),
    CONSTRAINT PK_PRM_CRE_Info PRIMARY KEY (SamplingCode, CrKind, CorpID, StoreID)
);

-- credit.CompanyIdTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_CompanyId (
    InternalCompanyId   NUMBER(4)   NOT NULL,
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    InwardCompanyCode   CHAR(7),
    MtCrCompanyCode     NUMBER(4),
    Name                VARCHAR2(40),
    AltName             VARCHAR2(40),
    ClosingDate         NUMBER(2),
    CONSTRAINT PK_PRM_CRE_CompanyId PRIMARY KEY (InternalCompanyId, CorpID, StoreID)
);

-- credit.PaymentTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_Payment (
    InternalCompanyID   NUMBER(4)   NOT NULL,
    PaymentMethod       NUMBER(2)   NOT NULL,
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    CafisPaymentMethod  NUMBER(2),
    MinAmount           NUMBER(9),
    Name                VARCHAR2(40),
    AltName             VARCHAR2(40),
    CONSTRAINT PK_PRM_CRE_Payment PRIMARY KEY (InternalCompanyID, PaymentMethod, CorpID, StoreID)
);

-- credit.InstallmentTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_Installment (
    InternalCompanyId   NUMBER(4)   NOT NULL,
    PaymentMethod       NUMBER(2)   NOT NULL,
    NumOfPayments       NUMBER(3)   NOT NULL,
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    CONSTRAINT PK_PRM_CRE_Installment
        PRIMARY KEY (InternalCompanyId, PaymentMethod, NumOfPayments, CorpID, StoreID)
);

-- credit.BonusTable. Period dates are mmdd numbers, payment months month numbers.
CREATE TABLE IF NOT EXISTS PRM_CRE_Bonus (
    InternalCompanyId   NUMBER(4)   NOT NULL,
    PaymentMethod       NUMBER(2)   NOT NULL,
    CorpID              NUMBER(10)  NOT NULL,
    StoreID             NUMBER(4)   NOT NULL,
    BonusTimes          NUMBER(1),
    Period1BeginDate    NUMBER(4),
    Period1EndDate      NUMBER(4),
    PaymentMonth1       NUMBER(2),
    PaymentMonth1Count  NUMBER(2),
    Period2BeginDate    NUMBER(4),
    Period2EndDate      NUMBER(4),
    PaymentMonth2       NUMBER(2),
    PaymentMonth2Count  NUMBER(2),
    CONSTRAINT PK_PRM_CRE_Bonus PRIMARY KEY (InternalCompanyId, PaymentMethod, CorpID, StoreID)
);

-- credit.InterfaceTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_Interface (
    InternalCompanyId       NUMBER(4)   NOT NULL,
    CorpID                  NUMBER(10)  NOT NULL,
    StoreID                 NUMBER(4)   NOT NULL,
    NqcComovementKind       NUMBER(1),
    PcaComovementKind       NUMBER(1),
    TxTotalLimit            NUMBER(9),
    Cashability1Limit       NUMBER(9),
    Cashability2Limit       NUMBER(9),
    CfsTxTotalRepItem       CHAR(7),
    CfsTxTotalLimit         NUMBER(9),
    CfsCashability1RepItem  CHAR(7),
    CfsCashability1Limit    NUMBER(9),
    CfsCashability2RepItem  CHAR(7),
    CfsCashability2Limit    NUMBER(9),
    CONSTRAINT PK_PRM_CRE_Interface PRIMARY KEY (InternalCompanyId, CorpID, StoreID)
);

-- credit.DebitTable.
CREATE TABLE IF NOT EXISTS PRM_DBT_INTERFACE (
    CorpID                  NUMBER(10)  NOT NULL,
    StoreID                 NUMBER(4)   NOT NULL,
    MemberCode              CHAR(7),
    MemberSubCode           CHAR(4),
    FixedPrint              VARCHAR2(80),
    OptionPrint             VARCHAR2(80),
    TxTotalRepItem          CHAR(7),
    TxTotalLimit            NUMBER(9),
    Cashability1RepItem     CHAR(7),
    Cashability1Limit       NUMBER(9),
    Cashability2RepItem     CHAR(7),
    Cashability2Limit       NUMBER(9),
    CONSTRAINT PK_PRM_DBT_INTERFACE PRIMARY KEY (CorpID, StoreID)
);

-- credit.CdvTable.
CREATE TABLE IF NOT EXISTS PRM_CRE_Cdv (
    CdvCode         NUMBER(4)       NOT NULL,
    CdvPosition     NUMBER(2),
    CheckKind       NUMBER(1),
    Modulus         NUMBER(2),
    Method          NUMBER(1),
    Skip            NUMBER(2),
    Weight          VARCHAR2(20),
    CONSTRAINT PK_PRM_CRE_Cdv PRIMARY KEY (CdvCode)
);

-- credit.Jis1SamplingTable: 20 (position, length) slots.
CREATE TABLE IF NOT EXISTS PRM_CRE_Jis1Sampling (
    Jis1SamplingCode NUMBER(4)      NOT NULL,
    Position01 NUMBER(3), Length01 NUMBER(3),
    Position02 NUMBER(3), Length02 NUMBER(3),
    Position03 NUMBER(3), Length03 NUMBER(3),
    Position04 NUMBER(3), Length04 NUMBER(3),
    Position05 NUMBER(3), Length05 NUMBER(3),
    Position06 NUMBER(3), Length06 NUMBER(3),
    Position07 NUMBER(3), Length07 NUMBER(3),
    Position08 NUMBER(3), Length08 NUMBER(3),
    Position09 NUMBER(3), Length09 NUMBER(3),
    Position10 NUMBER(3), Length10 NUMBER(3),
    Position11 NUMBER(3), Length11 NUMBER(3),
    Position12 NUMBER(3), Length12 NUMBER(3),
    Position13 NUMBER(3), Length13 NUMBER(3),
    Position14 NUMBER(3), Length14 NUMBER(3),
    Position15 NUMBER(3), Length15 NUMBER(3),
    Position16 NUMBER(3), Length16 NUMBER(3),
    Position17 NUMBER(3), Length17 NUMBER(3),
    Position18 NUMBER(3), Length18 NUMBER(3),
    Position19 NUMBER(3), Length19 NUMBER(3),
    Position20 NUMBER(3), Length20 NUMBER(3),
    CONSTRAINT PK_PRM_CRE_Jis1Sampling PRIMARY KEY (Jis1SamplingCode)
);

-- credit.Jis2SamplingTable: 20 (position, length, value) slots.
CREATE TABLE IF NOT EXISTS PRM_CRE_Jis2Sampling (
    Jis2SamplingCode NUMBER(4)      NOT NULL,
    Position01 NUMBER(3), Length01 NUMBER(3), Value01 NUMBER(9),
    Position02 NUMBER(3), Length02 NUMBER(3), Value02 NUMBER(9),
    Position03 NUMBER(3), Length03 NUMBER(3), Value03 NUMBER(9),
    Position04 NUMBER(3), Length04 NUMBER(3), Value04 NUMBER(9),
    Position05 NUMBER(3), Length05 NUMBER(3), Value05 NUMBER(9),
    Position06 NUMBER(3), Length06 NUMBER(3), Value06 NUMBER(9),
    Position07 NUMBER(3), Length07 NUMBER(3), Value07 NUMBER(9),
    Position08 NUMBER(3), Length08 NUMBER(3), Value08 NUMBER(9),
    Position09 NUMBER(3), Length09 NUMBER(3), Value09 NUMBER(9),
    Position10 NUMBER(3), Length10 NUMBER(3), Value10 NUMBER(9),
    Position11 NUMBER(3), Length11 NUMBER(3), Value11 NUMBER(9),
    Position12 NUMBER(3), Length12 NUMBER(3), Value12 NUMBER(9),
    Position13 NUMBER(3), Length13 NUMBER(3), Value13 NUMBER(9),
    Position14 NUMBER(3), Length14 NUMBER(3), Value14 NUMBER(9),
    Position15 NUMBER(3), Length15 NUMBER(3), Value15 NUMBER(9),
    Position16 NUMBER(3), Length16 NUMBER(3), Value16 NUMBER(9),
    Position17 NUMBER(3), Length17 NUMBER(3), Value17 NUMBER(9),
    Position18 NUMBER(3), Length18 NUMBER(3), Value18 NUMBER(9),
    Position19 NUMBER(3), Length19 NUMBER(3), Value19 NUMBER(9),
    Position20 NUMBER(3), Length20 NUMBER(3), Value20 NUMBER(9),
    CONSTRAINT PK_PRM_CRE_Jis2Sampling PRIMARY KEY (Jis2SamplingCode)
);

-- credit.Jis1SearchTable, Jis2SearchTable, ManualSearchTable (each loads the rows with its own
-- position set).
CREATE TABLE IF NOT EXISTS PRM_CRE_Search (
    SearchSeq           NUMBER(4)   NOT NULL,
    Jis1Position        NUMBER(2),
    Jis2Position        NUMBER(2),
    ManInputPosition    NUMBER(2),
    BeginCardNum        VARCHAR2(20),
    EndCardNum          VARCHAR2(20),
    IdMark              VARCHAR2(2),
    BizCategoryCode     VARCHAR2(4),
    CompanyCode         VARCHAR2(4),
    SamplingCode        NUMBER(4)
);
CREATE INDEX IF NOT EXISTS IX_PRM_CRE_Search ON PRM_CRE_Search (SearchSeq);

-- credit.RspErrorTable.
CREATE TABLE IF NOT EXISTS PRM_RSP_Error (
    ProgramID       VARCHAR2(8)     NOT NULL,
    SearchStatus    VARCHAR2(4)     NOT NULL,
    FieldCode       NUMBER(4)       NOT NULL,
    Data            VARCHAR2(80),
    CONSTRAINT PK_PRM_RSP_Error PRIMARY KEY (ProgramID, SearchStatus, FieldCode)
);

-- credit.RspFormatTable.
CREATE TABLE IF NOT EXISTS PRM_RSP_Format (
    ProgramID       VARCHAR2(8)     NOT NULL,
    CaType          NUMBER(1)       NOT NULL,
    OutputType      NUMBER(1)       NOT NULL,
    SearchStatus    VARCHAR2(4)     NOT NULL,
    OutputSeq       NUMBER(3)       NOT NULL,
    FieldCode       NUMBER(4),
    FieldLength     NUMBER(4),
    DataType        VARCHAR2(8),
    TxItemName      VARCHAR2(40),
    InfoID          VARCHAR2(8),
    CONSTRAINT PK_PRM_RSP_Format
        PRIMARY KEY (ProgramID, SearchStatus, OutputType, CaType, OutputSeq)
);

-- credit.RspTxTable: TxGetMethod is a class name; the loader makes one instance of it per row.
CREATE TABLE IF NOT EXISTS PRM_RSP_TxInfo (
    TxItemName      VARCHAR2(40)    NOT NULL,
    TxGetMethod     VARCHAR2(200)   NOT NULL,
    DataType        VARCHAR2(8),
    CONSTRAINT PK_PRM_RSP_TxInfo PRIMARY KEY (TxItemName)
);

------------------------------------------------------------------------------------------------
-- Transaction log (TxLog, TxCommit, TxReader, TlxCopy, TransactionExport).
-- TxReader reads select * by position 1..12; LogTime is set from sysdate.
------------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS TXL_TXLOG (
    GUID            RAW(16)         NOT NULL,
    BizDate         DATE            NOT NULL,
    LogTime         DATE            NOT NULL,
    CorpID          NUMBER(10),
    StoreID         NUMBER(4),
    TermID          NUMBER(4),
    TxID            NUMBER(8),
    TrType          NUMBER(5),
    GqCode          NUMBER(4),
    WsalID          RAW(2),
    Status          NUMBER(1),
    Tx              CLOB,
    CONSTRAINT PK_TXL_TXLOG PRIMARY KEY (GUID)
);
CREATE INDEX IF NOT EXISTS IX_TXL_TXLOG_DAY ON TXL_TXLOG (BizDate, LogTime);

------------------------------------------------------------------------------------------------
-- Server status (table.ServerStatus, tx.MonitorAdmin, tx.TODAdmin, tools.SvrStatInitializer).
-- MonitorAdmin and TODAdmin insert without a column list: keep the 12 columns in this order.
------------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS WRK_SVR_Status (
    Node            VARCHAR2(64)    NOT NULL,
    ServerID        VARCHAR2(8)     NOT NULL,
    CCID            VARCHAR2(8)     NOT NULL,
    CorpID          NUMBER(10),
    StoreID         NUMBER(4),
    EntSvrStatus    NUMBER(1),
    StoreSvrStatus  NUMBER(1),
    StartTime       DATE,
    TODTime         DATE,
    TODResponseTime DATE,
    CloseTime       DATE,
    LastUpdateTime  DATE,
    CONSTRAINT PK_WRK_SVR_Status PRIMARY KEY (Node, ServerID, CCID)
);

------------------------------------------------------------------------------------------------
-- AIW log tables for AIW numbers 01 and 02 (aiwj.AiwstatUpdater: TXL_AIWSTATnn;
-- aiwlog.AiwLog: ET_AIWSTATnn read by position 1..6, ET_AIWDATAnn.DB_DATA).
-- Columns 3, 5 and 6 are not named by the code; named here by what AiwLog reads from them:
-- DB_TRTYPE_GQ = transaction type and GQ (2 + 2 bytes), DB_START_TIME / DB_END_TIME = 'HHmmss.SSS'.
-- DB_STORE_TERM = store and terminal as BCD (2 + 2 bytes), DB_LOG_STATUS = one status byte.
------------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS TXL_AIWSTAT01 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_LOG_STATUS   RAW(1),
    DB_TRTYPE_GQ    RAW(4),
    DB_STORE_TERM   RAW(4),
    DB_START_TIME   VARCHAR2(10),
    DB_END_TIME     VARCHAR2(10),
    BizDate         DATE            NOT NULL,
    CONSTRAINT PK_TXL_AIWSTAT01 PRIMARY KEY (BizDate, DB_SEQ_NUM)
);
CREATE TABLE IF NOT EXISTS TXL_AIWSTAT02 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_LOG_STATUS   RAW(1),
    DB_TRTYPE_GQ    RAW(4),
    DB_STORE_TERM   RAW(4),
    DB_START_TIME   VARCHAR2(10),
    DB_END_TIME     VARCHAR2(10),
    BizDate         DATE            NOT NULL,
    CONSTRAINT PK_TXL_AIWSTAT02 PRIMARY KEY (BizDate, DB_SEQ_NUM)
);
CREATE TABLE IF NOT EXISTS ET_AIWSTAT01 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_LOG_STATUS   RAW(1),
    DB_TRTYPE_GQ    RAW(4),
    DB_STORE_TERM   RAW(4),
    DB_START_TIME   VARCHAR2(10),
    DB_END_TIME     VARCHAR2(10),
    BizDate         DATE,
    CONSTRAINT PK_ET_AIWSTAT01 PRIMARY KEY (DB_SEQ_NUM)
);
CREATE TABLE IF NOT EXISTS ET_AIWSTAT02 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_LOG_STATUS   RAW(1),
    DB_TRTYPE_GQ    RAW(4),
    DB_STORE_TERM   RAW(4),
    DB_START_TIME   VARCHAR2(10),
    DB_END_TIME     VARCHAR2(10),
    BizDate         DATE,
    CONSTRAINT PK_ET_AIWSTAT02 PRIMARY KEY (DB_SEQ_NUM)
);
CREATE TABLE IF NOT EXISTS ET_AIWDATA01 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_DATA         BLOB,
    CONSTRAINT PK_ET_AIWDATA01 PRIMARY KEY (DB_SEQ_NUM)
);
CREATE TABLE IF NOT EXISTS ET_AIWDATA02 (
    DB_SEQ_NUM      NUMBER(10)      NOT NULL,
    DB_DATA         BLOB,
    CONSTRAINT PK_ET_AIWDATA02 PRIMARY KEY (DB_SEQ_NUM)
);

------------------------------------------------------------------------------------------------
-- Messages to the host and the other servers (message.Interaction6gImpl, InteractionWsalImpl,
-- XmlSend, XmlCtl). A control row shares the sequence number of its data row (CURRVAL).
------------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS ESQ_MSGSEND START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS ESQ_XMLSEND START WITH 1 INCREMENT BY 1;

-- MS_DATA: the 224-byte AIW header followed by the message data.
CREATE TABLE IF NOT EXISTS TXL_MSGSEND (
    MS_SEQNR        NUMBER(10)      NOT NULL,
    MS_DSTID        VARCHAR2(8),
    MS_TYPE         NUMBER(2),
    BizDate         DATE,
    MS_DATA         BLOB,
    CONSTRAINT PK_TXL_MSGSEND PRIMARY KEY (MS_SEQNR)
);
-- Destination 'AC..'.
CREATE TABLE IF NOT EXISTS TXL_MSGCTL_COM (
    MS_SEQNR        NUMBER(10)      NOT NULL,
    MS_DSTID        VARCHAR2(8),
    BizDate         DATE,
    MS_SEND         NUMBER(1),
    CONSTRAINT PK_TXL_MSGCTL_COM PRIMARY KEY (MS_SEQNR)
);
-- Any other destination 'A..'.
CREATE TABLE IF NOT EXISTS TXL_MSGCTL_AP (
    MS_SEQNR        NUMBER(10)      NOT NULL,
    MS_DSTID        VARCHAR2(8),
    BizDate         DATE,
    MS_SEND         NUMBER(1),
    CONSTRAINT PK_TXL_MSGCTL_AP PRIMARY KEY (MS_SEQNR)
);
-- Destination 'D..'.
CREATE TABLE IF NOT EXISTS TXL_MSGCTL_STR (
    MS_SEQNR        NUMBER(10)      NOT NULL,
    MS_DSTID        VARCHAR2(8),
    BizDate         DATE,
    MS_SEND         NUMBER(1),
    CONSTRAINT PK_TXL_MSGCTL_STR PRIMARY KEY (MS_SEQNR)
);
-- Every other destination.
CREATE TABLE IF NOT EXISTS TXL_MSGCTL_HOST (
    MS_SEQNR        NUMBER(10)      NOT NULL,
    MS_DSTID        VARCHAR2(8),
    BizDate         DATE,
    MS_SEND         NUMBER(1),
    CONSTRAINT PK_TXL_MSGCTL_HOST PRIMARY KEY (MS_SEQNR)
);

CREATE TABLE IF NOT EXISTS TXL_XMLSEND (
    SEQNR           NUMBER(10)      NOT NULL,
    DSTID           VARCHAR2(8),
    BizDate         DATE,
    Data            CLOB,
    CONSTRAINT PK_TXL_XMLSEND PRIMARY KEY (SEQNR)
);
-- XmlSend.search reads t.* by position 1..5 and updates URL and status through the result set
-- (an updatable result set needs the primary key).
CREATE TABLE IF NOT EXISTS TXL_XMLCTL (
    SEQNR           NUMBER(10)      NOT NULL,
    DSTID           VARCHAR2(8),
    BizDate         DATE,
    URL             VARCHAR2(256),
    Status          NUMBER(2),
    CONSTRAINT PK_TXL_XMLCTL PRIMARY KEY (SEQNR)
);
CREATE INDEX IF NOT EXISTS IX_TXL_XMLCTL_DAY ON TXL_XMLCTL (BizDate, Status);

-- Oracle's EMPTY_CLOB() and EMPTY_BLOB(): an empty LOB (not NULL) for the inserts that write the
-- LOB afterwards through its locator (the oracle.sql.CLOB/BLOB of the stand-in driver orah2).
CREATE ALIAS IF NOT EXISTS EMPTY_CLOB AS 'java.sql.Clob f(java.sql.Connection c) throws java.sql.SQLException { return c.createClob(); }';
CREATE ALIAS IF NOT EXISTS EMPTY_BLOB AS 'byte[] f() { return new byte[0]; }';
