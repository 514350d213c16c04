-- Sample rows for the H2 stand-in (MODE=Oracle); run after schema.sql. Every statement inserts
-- only the rows whose key is missing, so the script can run at every start (or at every
-- connection): it never changes or locks a row that is already there.
--
-- One corporation (CorpID 1) with two stores (101, 102), three terminals each, their terminal
-- types, GQ codes and TQ-GQ map, CCIDs, time zones, a business calendar around the current date,
-- and the credit parameters. CorpID 9999999999 / StoreID 9999 are the "all corporations" and
-- "all stores" rows of the credit tables.

------------------------------------------------------------------------------------------------
-- Corporation and stores
------------------------------------------------------------------------------------------------
INSERT INTO MST_SYS_Corporate (CorpID, BizDate, BizDateLine, Name, AltName)
    SELECT * FROM (VALUES
    (1, CURRENT_DATE, 0, 'SAMPLE RETAIL CORPORATION', 'SAMPLE CORP')
    ) v (CorpID, BizDate, BizDateLine, Name, AltName)
    WHERE NOT EXISTS (SELECT 1 FROM MST_SYS_Corporate t WHERE t.CorpID = v.CorpID);

INSERT INTO MST_SYS_STORE (CorpID, StoreID, Name, AltName)
    SELECT * FROM (VALUES
    (1, 101, 'SAMPLE STORE 101', 'STORE 101'),
    (1, 102, 'SAMPLE STORE 102', 'STORE 102')
    ) v (CorpID, StoreID, Name, AltName)
    WHERE NOT EXISTS (SELECT 1 FROM MST_SYS_STORE t
        WHERE t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

-- The CCID of each store server.
INSERT INTO PRM_SYS_SVRSTORE (CorpID, StoreID, CCID)
    SELECT * FROM (VALUES
    (1, 101, 'D101'),
    (1, 102, 'D102')
    ) v (CorpID, StoreID, CCID)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_SYS_SVRSTORE t
        WHERE t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

------------------------------------------------------------------------------------------------
-- Terminals and terminal types
------------------------------------------------------------------------------------------------
INSERT INTO MST_TRM_Type (TermType, NonNqcFlag, GrossFlag, OutputFlag, Name, AltName)
    SELECT * FROM (VALUES
    (1, 0, 0, 0, 'POS REGISTER', 'POS'),
    (2, 1, 0, 1, 'CREDIT TERMINAL', 'CAT')
    ) v (TermType, NonNqcFlag, GrossFlag, OutputFlag, Name, AltName)
    WHERE NOT EXISTS (SELECT 1 FROM MST_TRM_Type t WHERE t.TermType = v.TermType);

-- In use from 2000-01-01 to 2099-12-31, so they load on any business day.
INSERT INTO MST_TRM_Info (CorpID, StoreID, TermID, TermBeginDate, TermEndDate, TermType, FloorCode)
    SELECT * FROM (VALUES
    (1, 101, 1, DATE '2000-01-01', DATE '2099-12-31', 1, 1),
    (1, 101, 2, DATE '2000-01-01', DATE '2099-12-31', 1, 1),
    (1, 101, 3, DATE '2000-01-01', DATE '2099-12-31', 2, 2),
    (1, 102, 1, DATE '2000-01-01', DATE '2099-12-31', 1, 1),
    (1, 102, 2, DATE '2000-01-01', DATE '2099-12-31', 1, 1),
    (1, 102, 3, DATE '2000-01-01', DATE '2099-12-31', 2, 2)
    ) v (CorpID, StoreID, TermID, TermBeginDate, TermEndDate, TermType, FloorCode)
    WHERE NOT EXISTS (SELECT 1 FROM MST_TRM_Info t
        WHERE t.CorpID = v.CorpID AND t.StoreID = v.StoreID AND t.TermID = v.TermID
        AND t.TermBeginDate = v.TermBeginDate);

------------------------------------------------------------------------------------------------
-- GQ codes (CrKind 1 = credit, 2 = debit; SalesRefundKind 0 = sale, 1 = refund), the TQ-GQ
-- map of both stores, the real-time GQ ranges per CCID ('DFFF' = any other CCID).
-- 8110..8127 are the summary GQs of tx.SummaryDC.
------------------------------------------------------------------------------------------------
INSERT INTO PRM_IRT_GQcode (GQ, ReceivedOrYet, CashOrCr, SalesRefundKind, TxKind, CrKind, Name, AltName)
    SELECT * FROM (VALUES
    (101, 1, 0, 0, 1, 0, 'CASH SALES', 'CASH SALES'),
    (102, 1, 0, 1, 1, 0, 'CASH REFUND', 'CASH REFUND'),
    (111, 0, 1, 0, 1, 1, 'CREDIT SALES', 'CR SALES'),
    (112, 0, 1, 1, 1, 1, 'CREDIT REFUND', 'CR REFUND'),
    (121, 1, 1, 0, 1, 2, 'DEBIT SALES', 'DB SALES'),
    (122, 1, 1, 1, 1, 2, 'DEBIT REFUND', 'DB REFUND'),
    (8110, 1, 0, 0, 2, 0, 'MD CODE TOTAL', 'MDCODE'),
    (8111, 1, 0, 0, 2, 0, 'TENDER TOTAL 1 (CHECK)', 'TENDER1 CHK'),
    (8112, 1, 0, 0, 2, 0, 'TENDER TOTAL 2 (CHECK)', 'TENDER2 CHK'),
    (8113, 1, 0, 0, 2, 0, 'TENDER TOTAL 3 (CHECK)', 'TENDER3 CHK'),
    (8114, 1, 0, 0, 2, 0, 'TENDER TOTAL 4 (CHECK)', 'TENDER4 CHK'),
    (8115, 1, 0, 0, 2, 0, 'ASSOCIATE TOTAL (CHECK)', 'ASSOC CHK'),
    (8116, 1, 0, 0, 2, 0, 'HOURLY TOTAL (CHECK)', 'HOURLY CHK'),
    (8117, 1, 0, 0, 2, 0, 'MISC TOTAL (CHECK)', 'MISC CHK'),
    (8121, 1, 0, 0, 2, 0, 'TENDER TOTAL 1 (CHECKOUT)', 'TENDER1 OUT'),
    (8122, 1, 0, 0, 2, 0, 'TENDER TOTAL 2 (CHECKOUT)', 'TENDER2 OUT'),
    (8123, 1, 0, 0, 2, 0, 'TENDER TOTAL 3 (CHECKOUT)', 'TENDER3 OUT'),
    (8124, 1, 0, 0, 2, 0, 'TENDER TOTAL 4 (CHECKOUT)', 'TENDER4 OUT'),
    (8125, 1, 0, 0, 2, 0, 'ASSOCIATE TOTAL (CHECKOUT)', 'ASSOC OUT'),
    (8126, 1, 0, 0, 2, 0, 'HOURLY TOTAL (CHECKOUT)', 'HOURLY OUT'),
    (8127, 1, 0, 0, 2, 0, 'MISC TOTAL (CHECKOUT)', 'MISC OUT')
    ) v (GQ, ReceivedOrYet, CashOrCr, SalesRefundKind, TxKind, CrKind, Name, AltName)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_IRT_GQcode t WHERE t.GQ = v.GQ);

INSERT INTO PRM_IRT_TQGQ (CorpID, StoreID, TQ, GQ)
    SELECT * FROM (VALUES
    (1, 101, 1, 101), (1, 101, 2, 102), (1, 101, 11, 111), (1, 101, 12, 112),
    (1, 101, 21, 121), (1, 101, 22, 122),
    (1, 102, 1, 101), (1, 102, 2, 102), (1, 102, 11, 111), (1, 102, 12, 112),
    (1, 102, 21, 121), (1, 102, 22, 122)
    ) v (CorpID, StoreID, TQ, GQ)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_IRT_TQGQ t
        WHERE t.CorpID = v.CorpID AND t.StoreID = v.StoreID AND t.TQ = v.TQ);

INSERT INTO PRM_IRT_REALGQ (CCID, GQMinValue, GQMaxValue)
    SELECT * FROM (VALUES
    ('D101', 111, 112),
    ('D101', 121, 122),
    ('D102', 111, 112),
    ('DFFF', 111, 112)
    ) v (CCID, GQMinValue, GQMaxValue)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_IRT_REALGQ t
        WHERE t.CCID = v.CCID AND t.GQMinValue = v.GQMinValue);

------------------------------------------------------------------------------------------------
-- Time zones (hhmm); 9999999999 = for every corporation.
------------------------------------------------------------------------------------------------
INSERT INTO PRM_SYS_TIMEZONE (CorpID, TimezoneCode, StartTime, EndTime, Name, AltName)
    SELECT * FROM (VALUES
    (1, 1, 0, 1159, 'MORNING', 'AM'),
    (1, 2, 1200, 1759, 'AFTERNOON', 'PM'),
    (1, 3, 1800, 2359, 'EVENING', 'EVE'),
    (9999999999, 9, 0, 2359, 'ALL DAY', 'ALL')
    ) v (CorpID, TimezoneCode, StartTime, EndTime, Name, AltName)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_SYS_TIMEZONE t
        WHERE t.CorpID = v.CorpID AND t.TimezoneCode = v.TimezoneCode);

------------------------------------------------------------------------------------------------
-- Business calendar of every store in MST_SYS_STORE, from 31 days before to 62 days after the
-- current date, so that the jobs of today (and of the days around it) find their rows whatever
-- day the script runs; each later run adds the days that came into the window. Every day is a
-- business day. DowCode 1 = Sunday .. 7 = Saturday; AccumBizDays counts the business days of the
-- year; weekly processing on Saturdays, mid-month on the 15th, month end and closing on the last
-- day of the month. The "last year" day is the same weekday 52 weeks (364 days) before.
------------------------------------------------------------------------------------------------
INSERT INTO MST_CAL_BizDay (CorpID, StoreID, CalDate, DowCode, AccumBizDays, AccumNonBizDays,
        AccumHolidays, Holiday, NonBizDay, WeeklyProcess, MidMonthProcess, MonthEndProcess,
        ClosingProcess, PeriodEndProcess, HostClosingFlag, WeatherCode1, Conjunction1,
        WeatherCode2, LyCalDate, LyDowCode, LyAccumBizDays, LyAccumNonBizDays, LyHoliday,
        LyNonBizDay, LyWeather1, LyConjunction1, LyWeather2)
    SELECT s.CorpID, s.StoreID, d.CalDate,
        EXTRACT(DOW FROM d.CalDate),
        EXTRACT(DOY FROM d.CalDate), 0, 0, 0, 0,
        CASE WHEN EXTRACT(DOW FROM d.CalDate) = 7 THEN 1 ELSE 0 END,
        CASE WHEN EXTRACT(DAY FROM d.CalDate) = 15 THEN 1 ELSE 0 END,
        CASE WHEN d.CalDate = LAST_DAY(d.CalDate) THEN 1 ELSE 0 END,
        CASE WHEN d.CalDate = LAST_DAY(d.CalDate) THEN 1 ELSE 0 END,
        0, 0, 0, 0, 0,
        DATEADD(DAY, -364, d.CalDate),
        EXTRACT(DOW FROM DATEADD(DAY, -364, d.CalDate)),
        EXTRACT(DOY FROM DATEADD(DAY, -364, d.CalDate)), 0, 0, 0, 0, 0, 0
    FROM MST_SYS_STORE s,
        (SELECT DATEADD(DAY, X, CURRENT_DATE) CalDate FROM SYSTEM_RANGE(-31, 62)) d
    WHERE NOT EXISTS (SELECT 1 FROM MST_CAL_BizDay t
        WHERE t.CorpID = s.CorpID AND t.StoreID = s.StoreID AND t.CalDate = d.CalDate);

------------------------------------------------------------------------------------------------
-- Credit parameters (platform.credit)
------------------------------------------------------------------------------------------------
-- Card companies: company 1 for every corporation and store, with its own closing date for
-- corporation 1; company 2 is the debit company.
INSERT INTO PRM_CRE_CompanyId (InternalCompanyId, CorpID, StoreID, InwardCompanyCode,
        MtCrCompanyCode, Name, AltName, ClosingDate)
    SELECT * FROM (VALUES
    (1, 1, 9999, '0000101', 1, 'SAMPLE CARD (CORP 1)', 'SAMPLE CARD', 20),
    (1, 9999999999, 9999, '0000001', 1, 'SAMPLE CARD', 'SAMPLE CARD', 15),
    (2, 9999999999, 9999, '0000002', 2, 'SAMPLE DEBIT', 'SAMPLE DEBIT', 0)
    ) v (InternalCompanyId, CorpID, StoreID, InwardCompanyCode, MtCrCompanyCode, Name, AltName,
        ClosingDate)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_CompanyId t
        WHERE t.InternalCompanyId = v.InternalCompanyId AND t.CorpID = v.CorpID
        AND t.StoreID = v.StoreID);

-- Card kinds by sampling code: 1 = credit card of company 1, 2 = debit card of company 2.
INSERT INTO PRM_CRE_Info (SamplingCode, CrKind, CorpID, StoreID, Jis1SamplingCode,
        Jis2SamplingCode, CardNumDigits, ExpEmbsType, CdvCode, CrCompanyID, InternalCompanyID)
    SELECT * FROM (VALUES
    (1, 1, 9999999999, 9999, 1, 1, 16, 1, 1, 1, 1),
    (2, 2, 9999999999, 9999, 2, 2, 16, 1, 1, 2, 2)
    ) v (SamplingCode, CrKind, CorpID, StoreID, Jis1SamplingCode, Jis2SamplingCode,
        CardNumDigits, ExpEmbsType, CdvCode, CrCompanyID, InternalCompanyID)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Info t
        WHERE t.SamplingCode = v.SamplingCode AND t.CrKind = v.CrKind AND t.CorpID = v.CorpID
        AND t.StoreID = v.StoreID);

-- Card number ranges; each row is used for JIS1, JIS2 and manual input at position 1.
INSERT INTO PRM_CRE_Search (SearchSeq, Jis1Position, Jis2Position, ManInputPosition,
        BeginCardNum, EndCardNum, IdMark, BizCategoryCode, CompanyCode, SamplingCode)
    SELECT * FROM (VALUES
    (1, 1, 1, 1, '4000000000000000', '4999999999999999', NULL, NULL, NULL, 1),
    (2, 1, 1, 1, '5000000000000000', '5999999999999999', NULL, NULL, NULL, 1),
    (3, 1, 1, 1, '9000000000000000', '9099999999999999', NULL, NULL, NULL, 2)
    ) v (SearchSeq, Jis1Position, Jis2Position, ManInputPosition, BeginCardNum, EndCardNum,
        IdMark, BizCategoryCode, CompanyCode, SamplingCode)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Search t WHERE t.SearchSeq = v.SearchSeq);

-- Where the card data lie on the track: slot 1 card number, slot 2 expiry (yymm).
INSERT INTO PRM_CRE_Jis1Sampling (Jis1SamplingCode, Position01, Length01, Position02, Length02)
    SELECT * FROM (VALUES
    (1, 2, 16, 19, 4),
    (2, 2, 16, 19, 4)
    ) v (Jis1SamplingCode, Position01, Length01, Position02, Length02)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Jis1Sampling t
        WHERE t.Jis1SamplingCode = v.Jis1SamplingCode);

INSERT INTO PRM_CRE_Jis2Sampling (Jis2SamplingCode, Position01, Length01, Value01,
        Position02, Length02, Value02)
    SELECT * FROM (VALUES
    (1, 5, 16, 0, 35, 4, 0),
    (2, 5, 16, 0, 35, 4, 0)
    ) v (Jis2SamplingCode, Position01, Length01, Value01, Position02, Length02, Value02)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Jis2Sampling t
        WHERE t.Jis2SamplingCode = v.Jis2SamplingCode);

-- Check digit: modulus 10, weights 2-1 (Luhn), on the 16th digit.
INSERT INTO PRM_CRE_Cdv (CdvCode, CdvPosition, CheckKind, Modulus, Method, Skip, Weight)
    SELECT * FROM (VALUES
    (1, 16, 1, 10, 1, 0, '212121212121212')
    ) v (CdvCode, CdvPosition, CheckKind, Modulus, Method, Skip, Weight)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Cdv t WHERE t.CdvCode = v.CdvCode);

-- Payment methods of company 1: 10 lump sum, 21 bonus lump sum, 61 installments, 80 revolving.
INSERT INTO PRM_CRE_Payment (InternalCompanyID, PaymentMethod, CorpID, StoreID,
        CafisPaymentMethod, MinAmount, Name, AltName)
    SELECT * FROM (VALUES
    (1, 10, 9999999999, 9999, 10, 0, 'LUMP SUM', 'LUMP SUM'),
    (1, 21, 9999999999, 9999, 21, 0, 'BONUS LUMP SUM', 'BONUS'),
    (1, 61, 9999999999, 9999, 61, 3000, 'INSTALLMENTS', 'INSTALL'),
    (1, 80, 9999999999, 9999, 80, 0, 'REVOLVING', 'REVO'),
    (2, 10, 9999999999, 9999, 10, 0, 'DEBIT', 'DEBIT')
    ) v (InternalCompanyID, PaymentMethod, CorpID, StoreID, CafisPaymentMethod, MinAmount, Name,
        AltName)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Payment t
        WHERE t.InternalCompanyID = v.InternalCompanyID AND t.PaymentMethod = v.PaymentMethod
        AND t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

INSERT INTO PRM_CRE_Installment (InternalCompanyId, PaymentMethod, NumOfPayments, CorpID, StoreID)
    SELECT * FROM (VALUES
    (1, 61, 3, 9999999999, 9999),
    (1, 61, 6, 9999999999, 9999),
    (1, 61, 10, 9999999999, 9999),
    (1, 61, 12, 9999999999, 9999)
    ) v (InternalCompanyId, PaymentMethod, NumOfPayments, CorpID, StoreID)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Installment t
        WHERE t.InternalCompanyId = v.InternalCompanyId AND t.PaymentMethod = v.PaymentMethod
        AND t.NumOfPayments = v.NumOfPayments AND t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

-- Bonus lump sum: bought 12/16..06/15 paid in July, bought 06/16..12/15 paid in January.
INSERT INTO PRM_CRE_Bonus (InternalCompanyId, PaymentMethod, CorpID, StoreID, BonusTimes,
        Period1BeginDate, Period1EndDate, PaymentMonth1, PaymentMonth1Count,
        Period2BeginDate, Period2EndDate, PaymentMonth2, PaymentMonth2Count)
    SELECT * FROM (VALUES
    (1, 21, 9999999999, 9999, 2, 1216, 615, 7, 1, 616, 1215, 1, 1)
    ) v (InternalCompanyId, PaymentMethod, CorpID, StoreID, BonusTimes, Period1BeginDate,
        Period1EndDate, PaymentMonth1, PaymentMonth1Count, Period2BeginDate, Period2EndDate,
        PaymentMonth2, PaymentMonth2Count)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Bonus t
        WHERE t.InternalCompanyId = v.InternalCompanyId AND t.PaymentMethod = v.PaymentMethod
        AND t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

INSERT INTO PRM_CRE_Interface (InternalCompanyId, CorpID, StoreID, NqcComovementKind,
        PcaComovementKind, TxTotalLimit, Cashability1Limit, Cashability2Limit,
        CfsTxTotalRepItem, CfsTxTotalLimit, CfsCashability1RepItem, CfsCashability1Limit,
        CfsCashability2RepItem, CfsCashability2Limit)
    SELECT * FROM (VALUES
    (1, 9999999999, 9999, 1, 1, 500000, 300000, 100000,
        '0000001', 500000, '0000002', 300000, '0000003', 100000),
    (2, 9999999999, 9999, 0, 0, 300000, 0, 0,
        '0000001', 300000, '0000002', 0, '0000003', 0)
    ) v (InternalCompanyId, CorpID, StoreID, NqcComovementKind, PcaComovementKind, TxTotalLimit,
        Cashability1Limit, Cashability2Limit, CfsTxTotalRepItem, CfsTxTotalLimit,
        CfsCashability1RepItem, CfsCashability1Limit, CfsCashability2RepItem,
        CfsCashability2Limit)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_CRE_Interface t
        WHERE t.InternalCompanyId = v.InternalCompanyId AND t.CorpID = v.CorpID
        AND t.StoreID = v.StoreID);

INSERT INTO PRM_DBT_INTERFACE (CorpID, StoreID, MemberCode, MemberSubCode, FixedPrint,
        OptionPrint, TxTotalRepItem, TxTotalLimit, Cashability1RepItem, Cashability1Limit,
        Cashability2RepItem, Cashability2Limit)
    SELECT * FROM (VALUES
    (9999999999, 9999, '1234567', '0001', 'SAMPLE DEBIT SERVICE', NULL,
        '0000001', 300000, '0000002', 0, '0000003', 0)
    ) v (CorpID, StoreID, MemberCode, MemberSubCode, FixedPrint, OptionPrint, TxTotalRepItem,
        TxTotalLimit, Cashability1RepItem, Cashability1Limit, Cashability2RepItem,
        Cashability2Limit)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_DBT_INTERFACE t
        WHERE t.CorpID = v.CorpID AND t.StoreID = v.StoreID);

-- Response texts of the authorization answer (program 'CA', status '00' = approved).
INSERT INTO PRM_RSP_Error (ProgramID, SearchStatus, FieldCode, Data)
    SELECT * FROM (VALUES
    ('CA', '00', 1, 'APPROVED'),
    ('CA', '99', 1, 'NOT APPROVED')
    ) v (ProgramID, SearchStatus, FieldCode, Data)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_RSP_Error t
        WHERE t.ProgramID = v.ProgramID AND t.SearchStatus = v.SearchStatus
        AND t.FieldCode = v.FieldCode);

INSERT INTO PRM_RSP_Format (ProgramID, CaType, OutputType, SearchStatus, OutputSeq, FieldCode,
        FieldLength, DataType, TxItemName, InfoID)
    SELECT * FROM (VALUES
    ('CA', 1, 1, '00', 1, 1, 20, 'X', NULL, NULL),
    ('CA', 1, 1, '99', 1, 1, 20, 'X', NULL, NULL)
    ) v (ProgramID, CaType, OutputType, SearchStatus, OutputSeq, FieldCode, FieldLength, DataType,
        TxItemName, InfoID)
    WHERE NOT EXISTS (SELECT 1 FROM PRM_RSP_Format t
        WHERE t.ProgramID = v.ProgramID AND t.SearchStatus = v.SearchStatus
        AND t.OutputType = v.OutputType AND t.CaType = v.CaType AND t.OutputSeq = v.OutputSeq);

------------------------------------------------------------------------------------------------
-- A database user with a password (tools.TlxCopy takes user/password; AiwToXml logs in with the
-- user and password of its code)
------------------------------------------------------------------------------------------------
CREATE USER IF NOT EXISTS DB_USER PASSWORD 'DB_PASSWORD' ADMIN;
