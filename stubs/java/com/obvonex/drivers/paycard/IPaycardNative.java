package com.obvonex.drivers.paycard;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN. The real IPaycardNative is the JNI front of a card-payment terminal (a device with its
 * native library), which is not available to this build. This plain Java class takes its place
 * with just the members Paycard calls, and does in memory what the terminal front does: it keeps
 * the values put per handle, runs an operation on them, checks the parameters and answers the
 * getters from the result. No card is read and no bank host is contacted.
 *
 * Numbering used by this stand-in: OperationType 1 = оплата, 2 = возврат, 3 = отмена (the last two
 * need put_ReferenceNumber of an approved оплата of the same handle); ServiceOperationType 0 = none
 * (Execute runs OperationType), 1 = сверка итогов. ResultCode 0 = success, the RC_* values below
 * otherwise; get_BadParam then names the parameter by one of the P_* values.
 */
public class IPaycardNative
{

    public static final int OP_PURCHASE = 1;
    public static final int OP_REFUND = 2;
    public static final int OP_CANCEL = 3;
    public static final int SERVICE_SETTLEMENT = 1;

    public static final int RC_OK = 0;
    public static final int RC_BAD_HANDLE = -1;
    public static final int RC_BAD_PARAM = 1;
    public static final int RC_NOT_FOUND = 2;
    public static final int RC_BAD_STATE = 3;

    public static final int P_OPERATION_TYPE = 1;
    public static final int P_SUM = 2;
    public static final int P_REFERENCE_NUMBER = 3;
    public static final int P_SERVICE_OPERATION_TYPE = 4;
    public static final int P_REPORT_OPERATION_TYPE = 5;
    public static final int P_REPORT_SUM = 6;

    private static final int VERSION = 3;
    /** The card this stand-in "reads" when neither put_CardNumber nor put_DataTrack2 gives one. */
    private static final String TEST_PAN = "4000000000000002";

    private static int logLvl;
    private static String logPath = "";
    private static long nextHandle = 1;
    private static final Map<Long, Terminal> terminals = new HashMap<>();
    private static final Random random = new Random();

    /** The state of one interface handle. */
    private static final class Terminal
    {
        final Map<String, Object> in = new HashMap<>();
        final Map<String, Object> out = new HashMap<>();
        final Map<String, Object> pendingSettings = new LinkedHashMap<>();
        final Map<String, Object> settings = new LinkedHashMap<>();
        String settingsDocument = "";
        final List<Map<String, Object>> journal = new ArrayList<>();
        List<Map<String, Object>> report;
        int resultCode;
        String resultDescription = "";
        int badParam;
        String badParamDescription = "";
        int sequence;

        int result(int code, String description, int param, String paramDescription)
        {
            resultCode = code;
            resultDescription = description;
            badParam = param;
            badParamDescription = paramDescription;
            return code;
        }

        int ok(String description)
        {
            return result(RC_OK, description, 0, "");
        }

        int badParam(int param, String name, String description)
        {
            return result(RC_BAD_PARAM, description, param, name);
        }

        Object value(String key)
        {
            return out.containsKey(key) ? out.get(key) : in.get(key);
        }
    }

    public IPaycardNative()
    {
    }

    public static void setLogLvl(int lvl)
    {
        logLvl = lvl;
    }

    public static void setLogPath(String path)
    {
        logPath = path;
    }

    /** Returns the new handle, or 0 when the wrapper asks for an interface version this front lacks. */
    public long createInterface(int version, Context context)
    {
        if (version != VERSION)
        {
            return 0;
        }
        synchronized (terminals)
        {
            long handle = nextHandle++;
            terminals.put(handle, new Terminal());
            return handle;
        }
    }

    public void destroyInterface(long ptr)
    {
        synchronized (terminals)
        {
            terminals.remove(ptr);
        }
    }

    private static Terminal terminal(long ptr)
    {
        synchronized (terminals)
        {
            return terminals.get(ptr);
        }
    }

    private static int put(long ptr, String key, Object value)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.in.put(key, value);
        t.out.remove(key);
        return RC_OK;
    }

    private static String str(long ptr, String key)
    {
        Terminal t = terminal(ptr);
        Object v = t == null ? null : t.value(key);
        return v == null ? "" : v.toString();
    }

    private static int num(long ptr, String key)
    {
        Terminal t = terminal(ptr);
        Object v = t == null ? null : t.value(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static double dbl(long ptr, String key)
    {
        Terminal t = terminal(ptr);
        Object v = t == null ? null : t.value(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static boolean flag(long ptr, String key)
    {
        Terminal t = terminal(ptr);
        return t != null && Boolean.TRUE.equals(t.value(key));
    }

    public String getVersion(long ptr) { return "IPaycard " + VERSION + " (stand-in)"; }
    public String getDriverName(long ptr) { return "Paycard stand-in"; }

    public int getResultCode(long ptr)
    {
        Terminal t = terminal(ptr);
        return t == null ? RC_BAD_HANDLE : t.resultCode;
    }

    public String getResultDescription(long ptr)
    {
        Terminal t = terminal(ptr);
        return t == null ? "Интерфейс не создан" : t.resultDescription;
    }

    public int getBadParam(long ptr)
    {
        Terminal t = terminal(ptr);
        return t == null ? 0 : t.badParam;
    }

    public String getBadParamDescription(long ptr)
    {
        Terminal t = terminal(ptr);
        return t == null ? "" : t.badParamDescription;
    }

    // Device settings: a whole document (put_DeviceSettings) or single values that take effect only
    // after ApplySingleSettings; ResetSingleSettings drops the ones not yet applied.

    public String getDeviceSettings(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(t.settingsDocument);
        for (Map.Entry<String, Object> e : t.settings.entrySet())
        {
            sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public int putDeviceSettings(long ptr, String nodeName)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.settingsDocument = nodeName == null ? "" : nodeName;
        return t.ok("");
    }

    public String getDeviceSingleSetting(long ptr, String path)
    {
        Terminal t = terminal(ptr);
        Object v = t == null ? null : t.settings.get(path);
        return v == null ? "" : v.toString();
    }

    /** The type of an applied single setting: "string", "int" or "double"; "" when not set. */
    public String getDeviceSingleSettingMapping(long ptr, String path)
    {
        Terminal t = terminal(ptr);
        Object v = t == null ? null : t.settings.get(path);
        return v instanceof String ? "string" : v instanceof Integer ? "int" : v instanceof Double ? "double" : "";
    }

    private static int putSetting(long ptr, String path, Object value)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        if (path == null || path.isEmpty())
        {
            return t.badParam(0, "path", "Не указан путь настройки");
        }
        t.pendingSettings.put(path, value);
        return t.ok("");
    }

    public int putDeviceSingleSettingString(long ptr, String path, String value) { return putSetting(ptr, path, value); }
    public int putDeviceSingleSettingInt(long ptr, String path, int value) { return putSetting(ptr, path, value); }
    public int putDeviceSingleSettingDouble(long ptr, String path, double value) { return putSetting(ptr, path, value); }

    public int ApplySingleSettings(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.settings.putAll(t.pendingSettings);
        t.pendingSettings.clear();
        return t.ok("");
    }

    public int ResetSingleSettings(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.pendingSettings.clear();
        return t.ok("");
    }

    public String getCurrency(long ptr)
    {
        String currency = str(ptr, "Currency");
        return currency.isEmpty() ? "643" : currency;
    }

    /** ReportSum is put in roubles and read back in kopecks, hence the int. */
    public int getReportSum(long ptr)
    {
        return (int) Math.round(dbl(ptr, "ReportSum") * 100);
    }

    // Values kept per handle: a put_ stores the value, a get_ answers the result of the last operation
    // or else the value put.

    public int putDeviceEnabled(long ptr, boolean value) { return put(ptr, "DeviceEnabled", value); }
    public boolean getDeviceEnabled(long ptr) { return flag(ptr, "DeviceEnabled"); }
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

    // Operations.

    /** Clears the values put on this handle and the result of the last operation. */
    public int Reset(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.in.clear();
        t.out.clear();
        t.report = null;
        return t.ok("");
    }

    /** Clears only the result of the last operation. */
    public int ResetState(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.out.clear();
        return t.ok("");
    }

    public int Authorization(long ptr)
    {
        return operate(ptr, false);
    }

    /** Checks the parameters of the operation as Authorization would, without running it. */
    public int PrepareAuthorization(long ptr)
    {
        return operate(ptr, true);
    }

    /** Runs the service operation put by put_ServiceOperationType, or else the card operation. */
    public int Execute(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        int service = num(ptr, "ServiceOperationType");
        if (service == 0)
        {
            return operate(ptr, false);
        }
        if (service != SERVICE_SETTLEMENT)
        {
            return t.badParam(P_SERVICE_OPERATION_TYPE, "ServiceOperationType", "Неверный тип сервисной операции: " + service);
        }
        t.out.clear();
        double[] totals = new double[4];
        int[] counts = new int[4];
        for (Map<String, Object> e : t.journal)
        {
            int op = (Integer) e.get("TransType");
            totals[op] += (Double) e.get("Sum");
            counts[op]++;
        }
        t.journal.clear();
        t.out.put("Text", "СВЕРКА ИТОГОВ\nТерминал: " + terminalId(t) + "\n"
                + "Оплата: " + counts[OP_PURCHASE] + " на " + money(totals[OP_PURCHASE]) + "\n"
                + "Возврат: " + counts[OP_REFUND] + " на " + money(totals[OP_REFUND]) + "\n"
                + "Отмена: " + counts[OP_CANCEL] + " на " + money(totals[OP_CANCEL]) + "\n"
                + "ИТОГИ СОВПАЛИ\n");
        stamp(t);
        return t.ok("Сверка итогов выполнена");
    }

    private static int operate(long ptr, boolean checkOnly)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.out.clear();
        int op = num(ptr, "OperationType");
        double sum = dbl(ptr, "Sum");
        if (op != OP_PURCHASE && op != OP_REFUND && op != OP_CANCEL)
        {
            return t.badParam(P_OPERATION_TYPE, "OperationType", "Неверный тип операции: " + op);
        }
        if (!(sum > 0))
        {
            return t.badParam(P_SUM, "Sum", "Сумма операции должна быть больше нуля");
        }
        Map<String, Object> original = null;
        if (op != OP_PURCHASE)
        {
            String ref = str(ptr, "ReferenceNumber");
            for (Map<String, Object> e : t.journal)
            {
                if (e.get("TransType").equals(OP_PURCHASE) && e.get("ReferenceNumber").equals(ref))
                {
                    original = e;
                }
            }
            if (original == null)
            {
                return t.result(RC_NOT_FOUND, "Исходная операция не найдена", P_REFERENCE_NUMBER, "ReferenceNumber");
            }
            if (sum > (Double) original.get("Rest") + 0.005)
            {
                return t.badParam(P_SUM, "Sum", "Сумма больше остатка исходной операции: " + money((Double) original.get("Rest")));
            }
        }
        if (checkOnly)
        {
            return t.ok("Параметры операции верны");
        }

        String pan = str(ptr, "CardNumber");
        if (pan.isEmpty())
        {
            String track2 = str(ptr, "DataTrack2");
            pan = track2.isEmpty() ? TEST_PAN : track2.split("[=D]")[0].replaceAll("[^0-9]", "");
        }
        String masked = pan.length() > 10 ? pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4) : pan;
        String cardType = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : pan.startsWith("2") ? "MIR" : "";

        stamp(t);
        String authCode = op == OP_PURCHASE ? String.format(Locale.ROOT, "%06d", random.nextInt(1000000)) : (String) original.get("AuthCode");
        String rrn = new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", t.sequence);
        t.out.put("TransType", op);
        t.out.put("Sum", sum);
        t.out.put("AuthCode", authCode);
        t.out.put("ReferenceNumber", rrn);
        t.out.put("TransID", String.valueOf(t.sequence));
        t.out.put("ResponseCode", 0);
        t.out.put("CardNumber", masked);
        t.out.put("CardType", cardType);
        t.out.put("Rest", sum);
        t.journal.add(new HashMap<>(t.out));
        if (original != null)
        {
            original.put("Rest", (Double) original.get("Rest") - sum);
        }
        t.out.put("Text", (op == OP_PURCHASE ? "ОПЛАТА" : op == OP_REFUND ? "ВОЗВРАТ" : "ОТМЕНА") + "\n"
                + "Терминал: " + terminalId(t) + "\n"
                + "Карта: " + masked + " " + cardType + "\n"
                + "Сумма: " + money(sum) + " " + (t.in.containsKey("Currency") ? t.in.get("Currency") : "643") + "\n"
                + "Код авторизации: " + authCode + "\n"
                + "RRN: " + rrn + "\n"
                + "Чек: " + t.out.get("SlipNumber") + "  " + t.out.get("TransDate") + " " + t.out.get("TransTime") + "\n"
                + "ОДОБРЕНО\n");
        return t.ok("Одобрено");
    }

    /** Gives the operation its number, slip number, date and time. */
    private static void stamp(Terminal t)
    {
        t.sequence++;
        Date now = new Date();
        t.out.put("MsgNumber", t.sequence);
        t.out.put("SlipNumber", t.sequence);
        t.out.put("TerminalID", terminalId(t));
        t.out.put("TransDate", new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(now));
        t.out.put("TransTime", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now));
    }

    private static String terminalId(Terminal t)
    {
        Object number = t.in.get("TerminalNumber");
        return String.format(Locale.ROOT, "%08d", number == null ? 1 : (Integer) number);
    }

    private static String money(double value)
    {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    // Report: BeginReport, then AddToReport once per entry set through the put_Report* calls, then
    // EndReport, which puts the report text into get_Text.

    public int BeginReport(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        t.report = new ArrayList<>();
        return t.ok("");
    }

    public int AddToReport(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        if (t.report == null)
        {
            return t.result(RC_BAD_STATE, "Отчёт не начат (нет BeginReport)", 0, "");
        }
        int op = num(ptr, "ReportOperationType");
        if (op != OP_PURCHASE && op != OP_REFUND && op != OP_CANCEL)
        {
            return t.badParam(P_REPORT_OPERATION_TYPE, "ReportOperationType", "Неверный тип операции: " + op);
        }
        if (!(dbl(ptr, "ReportSum") > 0))
        {
            return t.badParam(P_REPORT_SUM, "ReportSum", "Сумма операции должна быть больше нуля");
        }
        Map<String, Object> entry = new HashMap<>();
        for (Map.Entry<String, Object> e : t.in.entrySet())
        {
            if (e.getKey().startsWith("Report"))
            {
                entry.put(e.getKey(), e.getValue());
            }
        }
        t.report.add(entry);
        return t.ok("");
    }

    public int EndReport(long ptr)
    {
        Terminal t = terminal(ptr);
        if (t == null)
        {
            return RC_BAD_HANDLE;
        }
        if (t.report == null)
        {
            return t.result(RC_BAD_STATE, "Отчёт не начат (нет BeginReport)", 0, "");
        }
        StringBuilder text = new StringBuilder("ОТЧЁТ\nТерминал: " + terminalId(t) + "\n");
        double total = 0;
        for (Map<String, Object> e : t.report)
        {
            int op = (Integer) e.get("ReportOperationType");
            double sum = (Double) e.get("ReportSum");
            total += op == OP_PURCHASE ? sum : -sum;
            text.append(op == OP_PURCHASE ? "Оплата " : op == OP_REFUND ? "Возврат " : "Отмена ")
                    .append(money(sum));
            if (e.containsKey("ReportAuthCode"))
            {
                text.append(" код ").append(e.get("ReportAuthCode"));
            }
            text.append('\n');
        }
        text.append("Операций: ").append(t.report.size()).append(", итого: ").append(money(total)).append('\n');
        t.report = null;
        t.out.put("Text", text.toString());
        return t.ok("");
    }

}
