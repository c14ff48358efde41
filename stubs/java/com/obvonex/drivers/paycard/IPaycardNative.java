package com.obvonex.drivers.paycard;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN. The real IPaycardNative is the JNI front of a card-payment terminal (a device with its
 * native library), which this build does not have. This plain Java class takes its place with just
 * the members Paycard calls and does in memory what the terminal's front does for them: it holds
 * the values put on each interface handle, runs an operation on them and answers the getters from
 * that. No card is read and no bank is contacted.
 *
 * Operations (Authorization, Execute; PrepareAuthorization only checks): OperationType 1 = payment,
 * 2 = refund, and a Sum above 0. get_ResultCode: 0 success, 1 a bad parameter (get_BadParam 1 =
 * OperationType, 2 = Sum, named by get_BadParamDescription), -1 no interface (before create or after
 * destroy). A successful operation gives AuthCode, ReferenceNumber, TransType and ResponseCode 0.
 */
public class IPaycardNative
{
    private static final Map<Long, Map<String, Object>> terminals = new HashMap<>();
    private static long nextHandle = 1;
    private static int operations;

    public IPaycardNative() { }

    public static void setLogLvl(int lvl) { }

    public static void setLogPath(String path) { }

    /** The new handle, or 0 when Paycard asks for an interface version other than 3. */
    public long createInterface(int version, Context context)
    {
        if (version != 3) return 0;
        synchronized (terminals)
        {
            terminals.put(nextHandle, new HashMap<>());
            return nextHandle++;
        }
    }

    public void destroyInterface(long ptr)
    {
        synchronized (terminals) { terminals.remove(ptr); }
    }

    private static Map<String, Object> terminal(long ptr)
    {
        synchronized (terminals) { return terminals.get(ptr); }
    }

    private static int put(long ptr, String name, Object value)
    {
        Map<String, Object> t = terminal(ptr);
        if (t == null) return -1;
        t.put(name, value);
        return 0;
    }

    private static Object get(long ptr, String name)
    {
        Map<String, Object> t = terminal(ptr);
        return t == null ? null : t.get(name);
    }

    private static String str(long ptr, String name) { Object v = get(ptr, name); return v == null ? "" : v.toString(); }

    private static int num(long ptr, String name) { Object v = get(ptr, name); return v instanceof Number ? ((Number) v).intValue() : 0; }

    private static double dbl(long ptr, String name) { Object v = get(ptr, name); return v instanceof Number ? ((Number) v).doubleValue() : 0; }

    private static boolean flag(long ptr, String name) { return Boolean.TRUE.equals(get(ptr, name)); }

    private static int result(Map<String, Object> t, int code, String description, int badParam, String badParamDescription)
    {
        t.put("ResultCode", code);
        t.put("ResultDescription", description);
        t.put("BadParam", badParam);
        t.put("BadParamDescription", badParamDescription);
        return code;
    }

    private static int ok(long ptr)
    {
        Map<String, Object> t = terminal(ptr);
        return t == null ? -1 : result(t, 0, "", 0, "");
    }

    private static int operate(long ptr, boolean run)
    {
        Map<String, Object> t = terminal(ptr);
        if (t == null) return -1;
        int op = num(ptr, "OperationType");
        if (op != 1 && op != 2) return result(t, 1, "Неверный параметр", 1, "OperationType");
        if (!(dbl(ptr, "Sum") > 0)) return result(t, 1, "Неверный параметр", 2, "Sum");
        if (!run) return result(t, 0, "", 0, "");
        int n;
        synchronized (terminals) { n = ++operations; }
        t.put("TransType", op);
        t.put("ResponseCode", 0);
        t.put("AuthCode", String.format("%06d", 100000 + n));
        t.put("ReferenceNumber", String.format("%012d", n));
        return result(t, 0, "Одобрено", 0, "");
    }

    public String getVersion(long ptr) { return "3"; }
    public String getDriverName(long ptr) { return "Paycard stand-in"; }
    public int getResultCode(long ptr) { return terminal(ptr) == null ? -1 : num(ptr, "ResultCode"); }
    public String getResultDescription(long ptr) { return terminal(ptr) == null ? "Интерфейс не создан" : str(ptr, "ResultDescription"); }
    public int getBadParam(long ptr) { return num(ptr, "BadParam"); }
    public String getBadParamDescription(long ptr) { return str(ptr, "BadParamDescription"); }
    /** ReportSum is put as a double and read back as an int, as IPaycard declares it. */
    public int getReportSum(long ptr) { return num(ptr, "ReportSum"); }
    public int Authorization(long ptr) { return operate(ptr, true); }
    public int Execute(long ptr) { return operate(ptr, true); }
    public int PrepareAuthorization(long ptr) { return operate(ptr, false); }
    /** Drops every value put and the last result. */
    public int Reset(long ptr) { Map<String, Object> t = terminal(ptr); if (t != null) t.clear(); return ok(ptr); }
    public int ResetState(long ptr) { return ok(ptr); }

    // the values held per handle: a put_ stores it, a get_ answers it
    public String getDeviceSettings(long ptr) { return str(ptr, "DeviceSettings"); }
    public int putDeviceSettings(long ptr, String nodeName) { return put(ptr, "DeviceSettings", nodeName); }
    public String getDeviceSingleSetting(long ptr, String path) { return str(ptr, "setting " + path); }
    public String getDeviceSingleSettingMapping(long ptr, String path) { return str(ptr, "setting " + path); }
    public int putDeviceSingleSettingString(long ptr, String path, String value) { return put(ptr, "setting " + path, value); }
    public int putDeviceSingleSettingInt(long ptr, String path, int value) { return put(ptr, "setting " + path, value); }
    public int putDeviceSingleSettingDouble(long ptr, String path, double value) { return put(ptr, "setting " + path, value); }
    public int putDeviceEnabled(long ptr, boolean value) { return put(ptr, "DeviceEnabled", value); }
    public boolean getDeviceEnabled(long ptr) { return flag(ptr, "DeviceEnabled"); }
    public int ApplySingleSettings(long ptr) { return ok(ptr); }
    public int ResetSingleSettings(long ptr) { return ok(ptr); }
    public int getTerminalNumber(long ptr) { return num(ptr, "TerminalNumber"); }
    public int putTerminalNumber(long ptr, int value) { return put(ptr, "TerminalNumber", value); }
    public int getOperationType(long ptr) { return num(ptr, "OperationType"); }
    public int putOperationType(long ptr, int value) { return put(ptr, "OperationType", value); }
    public int getServiceOperationType(long ptr) { return num(ptr, "ServiceOperationType"); }
    public int putServiceOperationType(long ptr, int value) { return put(ptr, "ServiceOperationType", value); }
    public int getAuthorizationType(long ptr) { return num(ptr, "AuthorizationType"); }
    public int putAuthorizationType(long ptr, int value) { return put(ptr, "AuthorizationType", value); }
    public double getSum(long ptr) { return dbl(ptr, "Sum"); }
    public int putSum(long ptr, double value) { return put(ptr, "Sum", value); }
    public String getName(long ptr) { return str(ptr, "Name"); }
    public int putName(long ptr, String value) { return put(ptr, "Name", value); }
    public String getPhoneNumber(long ptr) { return str(ptr, "PhoneNumber"); }
    public int putPhoneNumber(long ptr, String value) { return put(ptr, "PhoneNumber", value); }
    public String getCardNumber(long ptr) { return str(ptr, "CardNumber"); }
    public int putCardNumber(long ptr, String value) { return put(ptr, "CardNumber", value); }
    public String getCardType(long ptr) { return str(ptr, "CardType"); }
    public String getCardExpDate(long ptr) { return str(ptr, "CardExpDate"); }
    public int putCardExpDate(long ptr, String value) { return put(ptr, "CardExpDate", value); }
    public String getCardHolderName(long ptr) { return str(ptr, "CardHolderName"); }
    public int putCardHolderName(long ptr, String value) { return put(ptr, "CardHolderName", value); }
    public String getDataTracks(long ptr) { return str(ptr, "DataTracks"); }
    public int putDataTracks(long ptr, String value) { return put(ptr, "DataTracks", value); }
    public String getDataTrack2(long ptr) { return str(ptr, "DataTrack2"); }
    public int putDataTrack2(long ptr, String value) { return put(ptr, "DataTrack2", value); }
    public String getReferenceNumber(long ptr) { return str(ptr, "ReferenceNumber"); }
    public int putReferenceNumber(long ptr, String value) { return put(ptr, "ReferenceNumber", value); }
    public int getCharLineLength(long ptr) { return num(ptr, "CharLineLength"); }
    public int putCharLineLength(long ptr, int value) { return put(ptr, "CharLineLength", value); }
    public int getECRSessionNumber(long ptr) { return num(ptr, "ECRSessionNumber"); }
    public int putECRSessionNumber(long ptr, int value) { return put(ptr, "ECRSessionNumber", value); }
    public int getECRReceiptNumber(long ptr) { return num(ptr, "ECRReceiptNumber"); }
    public int putECRReceiptNumber(long ptr, int value) { return put(ptr, "ECRReceiptNumber", value); }
    public String getCurrency(long ptr) { return str(ptr, "Currency"); }
    public int putCurrency(long ptr, String value) { return put(ptr, "Currency", value); }
    public int getResponseCode(long ptr) { return num(ptr, "ResponseCode"); }
    public int getTransType(long ptr) { return num(ptr, "TransType"); }
    public String getTransDate(long ptr) { return str(ptr, "TransDate"); }
    public String getTransTime(long ptr) { return str(ptr, "TransTime"); }
    public String getTransID(long ptr) { return str(ptr, "TransID"); }
    public String getAuthCode(long ptr) { return str(ptr, "AuthCode"); }
    public int putAuthCode(long ptr, String value) { return put(ptr, "AuthCode", value); }
    public String getTerminalID(long ptr) { return str(ptr, "TerminalID"); }
    public int getMsgNumber(long ptr) { return num(ptr, "MsgNumber"); }
    public String getMessageType(long ptr) { return str(ptr, "MessageType"); }
    public String getMerchNumber(long ptr) { return str(ptr, "MerchNumber"); }
    public String getMerchCategoryCode(long ptr) { return str(ptr, "MerchCategoryCode"); }
    public String getMerchEngName(long ptr) { return str(ptr, "MerchEngName"); }
    public int getSlipNumber(long ptr) { return num(ptr, "SlipNumber"); }
    public int putSlipNumber(long ptr, int value) { return put(ptr, "SlipNumber", value); }
    public String getText(long ptr) { return str(ptr, "Text"); }
    public double getDiscount(long ptr) { return dbl(ptr, "Discount"); }
    public double getBonus(long ptr) { return dbl(ptr, "Bonus"); }
    public String getReportAuthCode(long ptr) { return str(ptr, "ReportAuthCode"); }
    public int putReportAuthCode(long ptr, String value) { return put(ptr, "ReportAuthCode", value); }
    public int getReportOperationType(long ptr) { return num(ptr, "ReportOperationType"); }
    public int putReportOperationType(long ptr, int value) { return put(ptr, "ReportOperationType", value); }
    public int getReportTransType(long ptr) { return num(ptr, "ReportTransType"); }
    public int putReportTransType(long ptr, int value) { return put(ptr, "ReportTransType", value); }
    public int putReportSum(long ptr, double value) { return put(ptr, "ReportSum", value); }
    public String getReportCardNumber(long ptr) { return str(ptr, "ReportCardNumber"); }
    public int putReportCardNumber(long ptr, String value) { return put(ptr, "ReportCardNumber", value); }
    public String getReportCardExpDate(long ptr) { return str(ptr, "ReportCardExpDate"); }
    public int putReportCardExpDate(long ptr, String value) { return put(ptr, "ReportCardExpDate", value); }
    public int getReportSlipNumber(long ptr) { return num(ptr, "ReportSlipNumber"); }
    public int putReportSlipNumber(long ptr, int value) { return put(ptr, "ReportSlipNumber", value); }
    public String getReportTransDate(long ptr) { return str(ptr, "ReportTransDate"); }
    public int putReportTransDate(long ptr, String value) { return put(ptr, "ReportTransDate", value); }
    public String getReportTransTime(long ptr) { return str(ptr, "ReportTransTime"); }
    public int putReportTransTime(long ptr, String value) { return put(ptr, "ReportTransTime", value); }
    public int getReportMsgNumber(long ptr) { return num(ptr, "ReportMsgNumber"); }
    public int putReportMsgNumber(long ptr, int value) { return put(ptr, "ReportMsgNumber", value); }
    public String getReportTerminalID(long ptr) { return str(ptr, "ReportTerminalID"); }
    public int putReportTerminalID(long ptr, String value) { return put(ptr, "ReportTerminalID", value); }
    public String getReportReferenceNumber(long ptr) { return str(ptr, "ReportReferenceNumber"); }
    public int putReportReferenceNumber(long ptr, String value) { return put(ptr, "ReportReferenceNumber", value); }
    public String getReportResponseCode(long ptr) { return str(ptr, "ReportResponseCode"); }
    public int putReportResponseCode(long ptr, String value) { return put(ptr, "ReportResponseCode", value); }
    public int getReportType(long ptr) { return num(ptr, "ReportType"); }
    public int putReportType(long ptr, int value) { return put(ptr, "ReportType", value); }
    public String getBarcode(long ptr) { return str(ptr, "Barcode"); }
    public int putBarcode(long ptr, String value) { return put(ptr, "Barcode", value); }
    public String getCashier(long ptr) { return str(ptr, "Cashier"); }
    public int putCashier(long ptr, String value) { return put(ptr, "Cashier", value); }
    public String getAccount(long ptr) { return str(ptr, "Account"); }
    public int putAccount(long ptr, String value) { return put(ptr, "Account", value); }
    public String getMask(long ptr) { return str(ptr, "Mask"); }
    public int getCommission(long ptr) { return num(ptr, "Commission"); }
    public String getServiceOperator(long ptr) { return str(ptr, "ServiceOperator"); }
    public String getSumWareCode(long ptr) { return str(ptr, "SumWareCode"); }
    public String getCommissionWareCode(long ptr) { return str(ptr, "CommissionWareCode"); }
    public int getCurrentOperator(long ptr) { return num(ptr, "CurrentOperator"); }
    public int putCurrentOperator(long ptr, int value) { return put(ptr, "CurrentOperator", value); }
    public String getCurrentOperatorName(long ptr) { return str(ptr, "CurrentOperatorName"); }
    public String getCurrentOperatorCode(long ptr) { return str(ptr, "CurrentOperatorCode"); }
    public double getCurrentOperatorMinSum(long ptr) { return dbl(ptr, "CurrentOperatorMinSum"); }
    public double getCurrentOperatorMaxSum(long ptr) { return dbl(ptr, "CurrentOperatorMaxSum"); }
    public int getCurrentOperatorCommissionType(long ptr) { return num(ptr, "CurrentOperatorCommissionType"); }
    public int getCurrentOperatorCommissionAddition(long ptr) { return num(ptr, "CurrentOperatorCommissionAddition"); }
    public int getCurrentOperatorCommission(long ptr) { return num(ptr, "CurrentOperatorCommission"); }
    public int getCurrentOperatorAddReqSum(long ptr) { return num(ptr, "CurrentOperatorAddReqSum"); }
    public int getCurrentOperatorParam1(long ptr) { return num(ptr, "CurrentOperatorParam1"); }
    public String getCurrentOperatorMask1(long ptr) { return str(ptr, "CurrentOperatorMask1"); }
    public int getCurrentOperatorParam2(long ptr) { return num(ptr, "CurrentOperatorParam2"); }
    public String getCurrentOperatorMask2(long ptr) { return str(ptr, "CurrentOperatorMask2"); }
    public String getCurrentOperatorCommissionRounding(long ptr) { return str(ptr, "CurrentOperatorCommissionRounding"); }
    public String getCurrentOperatorGateway(long ptr) { return str(ptr, "CurrentOperatorGateway"); }
    public String getCurrentOperatorSumWareCode(long ptr) { return str(ptr, "CurrentOperatorSumWareCode"); }
    public String getCurrentOperatorCommissionWareCode(long ptr) { return str(ptr, "CurrentOperatorCommissionWareCode"); }
    public int putPinPadDevice(long ptr, long value) { return put(ptr, "PinPadDevice", value); }
    public int putModemDevice(long ptr, long value) { return put(ptr, "ModemDevice", value); }
    public int BeginReport(long ptr) { return ok(ptr); }
    public int AddToReport(long ptr) { return ok(ptr); }
    public int EndReport(long ptr) { return ok(ptr); }
}
