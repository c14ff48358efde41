/*
 * Wraps a native driver interface behind IPaycard. create asks IPaycardNative for a handle and
 * keeps it in ptr. Every getter, setter and action method then passes that handle to the matching
 * IPaycardNative call and returns its result unchanged. The handle is the only state the instance
 * methods share, so create has to run before the rest, and destroy (or finalize during garbage
 * collection) releases it. The static log settings go straight to IPaycardNative, and create
 * points the log path at an app-specific external directory before it builds the interface.
 */
package com.obvonex.drivers.paycard;

import android.content.Context;

/**
 * Holds no data of its own beyond the native handle and the context; all driver properties live on
 * the native side and are read fresh on every call.
 */
public class Paycard implements IPaycard
{

    /**
     * Passed to createInterface as the interface version the Java wrapper asks for; changing it
     * changes what create requests from the native library.
     */
    private static final int IPAYCARD_VER = 3;

    /**
     * Assigned only after createInterface returns a non-zero handle, so it stays null when create
     * fails or has not been called.
     */
    private Context context;

    /**
     * Native handle returned by createInterface. Zero means no native interface exists, both
     * before create and after destroy, and destroy relies on that zero to release the handle at
     * most once.
     */
    private long ptr;

    /**
     * Bridge object whose methods take the handle as their first argument; one bridge is created
     * per wrapper and kept for its lifetime.
     */
    private IPaycardNative paycardNative;

    /**
     * Builds only the Java bridge object. No native interface exists yet, so ptr stays zero until
     * create succeeds.
     */
    public Paycard()
    {
        super();
        this.context = null;
        ptr = 0;
        paycardNative = new IPaycardNative();
    }

    /**
     * Static, so it can be called before any instance is created; the level is forwarded unchanged
     * to IPaycardNative.
     */
    public static void setLogLvl(int logLvl)
    {
        IPaycardNative.setLogLvl(logLvl);
    }

    /**
     * Private and reached only from create, which passes the directory it has just created.
     */
    private static void setLogPath(String logPath)
    {
        IPaycardNative.setLogPath(logPath);
    }

    /**
     * Sets up logging first and then builds the native interface. The NullPointerException in the
     * signature is the one raised when createInterface returns zero; a NullPointerException from
     * the log setup is caught inside and does not stop creation.
     */
    public void create(Context context) throws NullPointerException
    {

        // Any NullPointerException here, for example from a null context or from
        // getExternalFilesDir returning null when external storage is unavailable, is printed and
        // skipped. In that case no log path is set, but creation still goes on.
        try
        {
            // mkdirs creates the app-specific directory if it is missing; its boolean result is
            // ignored, so an existing directory is not an error.
            context.getExternalFilesDir("drivers9").mkdirs();
            // Calls getExternalFilesDir again with the same name to get the path of the directory
            // made on the previous line.
            setLogPath(context.getExternalFilesDir("drivers9").getAbsolutePath());
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        // The context is passed on even when the log setup above failed, and a returned handle of
        // zero is treated as failure.
        ptr = paycardNative.createInterface(IPAYCARD_VER, context);
        if (0 == ptr)
        {
            // Throwing null raises a NullPointerException under Java rules, which is how a failed
            // native creation reaches the caller. ptr stays zero and the context field is left
            // unset.
            throw null;
        }
        this.context = context;

    }

    /**
     * Java does not promise when, or whether, finalize runs, so the handle is released promptly
     * only when destroy is called explicitly. Because of the zero check in destroy, an object that
     * was already destroyed is not released again here.
     */
    @Override
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }

    /**
     * Can be called any number of times. Only the first call after a successful create reaches
     * destroyInterface.
     */
    public void destroy()
    {
        if (0 != ptr)
        {
            paycardNative.destroyInterface(ptr);
            // Zeroing the handle keeps a later destroy or finalize from passing a released handle
            // back to destroyInterface.
            ptr = 0;
        }

    }

    /**
     * From here on, each IPaycard method is a one-line pass-through that hands ptr and any
     * argument to the IPaycardNative method of matching name, then returns that value unchanged.
     * Nothing is cached on the Java side, and ptr is not checked, so a call made before create or
     * after destroy gives the native side a zero handle.
     */
    @Override
    public String get_Version()
    {
        return paycardNative.getVersion(ptr);
    }

    @Override
    public String get_DriverName()
    {
        return paycardNative.getDriverName(ptr);
    }

    @Override
    public int get_ResultCode()
    {
        return paycardNative.getResultCode(ptr);
    }

    @Override
    public String get_ResultDescription()
    {
        return paycardNative.getResultDescription(ptr);
    }

    @Override
    public int get_BadParam()
    {
        return paycardNative.getBadParam(ptr);
    }

    @Override
    public String get_BadParamDescription()
    {
        return paycardNative.getBadParamDescription(ptr);
    }

    /**
     * Returns the whole settings value as one string, exactly as the native side supplies it.
     */
    @Override
    public String get_DeviceSettings()
    {
        return paycardNative.getDeviceSettings(ptr);
    }

    /**
     * The single string argument, named nodeName, is forwarded as is. The returned int is the
     * native result, with no Java-side interpretation.
     */
    @Override
    public int put_DeviceSettings(String nodeName)
    {
        return paycardNative.putDeviceSettings(ptr, nodeName);
    }

    /**
     * Reads one setting selected by path. The companion mapping getter below takes the same path
     * form.
     */
    @Override
    public String get_DeviceSingleSetting(String path)
    {
        return paycardNative.getDeviceSingleSetting(ptr, path);
    }

    @Override
    public String get_DeviceSingleSettingMapping(String path)
    {
        return paycardNative.getDeviceSingleSettingMapping(ptr, path);
    }

    /**
     * Three overloads share this name, and Java chooses one by the static type of value. For
     * example, put_DeviceSingleSetting(p, "5") goes to the string call, put_DeviceSingleSetting(p,
     * 5) to the int call, and put_DeviceSingleSetting(p, 5L) to the double call, because long
     * widens to double but not to int.
     */
    @Override
    public int put_DeviceSingleSetting(String path, String value)
    {
        return paycardNative.putDeviceSingleSettingString(ptr, path, value);
    }

    /**
     * A short, char or byte argument widens to int and lands in this overload rather than the
     * double one.
     */
    @Override
    public int put_DeviceSingleSetting(String path, int value)
    {
        return paycardNative.putDeviceSingleSettingInt(ptr, path, value);
    }

    /**
     * A float argument widens to double and lands here, so it reaches the native side through
     * putDeviceSingleSettingDouble.
     */
    @Override
    public int put_DeviceSingleSetting(String path, double value)
    {
        return paycardNative.putDeviceSingleSettingDouble(ptr, path, value);
    }

    /**
     * The boolean is forwarded unchanged, and get_DeviceEnabled reads the value back from the
     * native side rather than from a Java field.
     */
    @Override
    public int put_DeviceEnabled(boolean value)
    {
        return paycardNative.putDeviceEnabled(ptr, value);
    }

    @Override
    public boolean get_DeviceEnabled()
    {
        return paycardNative.getDeviceEnabled(ptr);
    }

    /**
     * Takes no argument beyond the handle. Whatever it applies is held natively, so the Java side
     * keeps no record of earlier put_DeviceSingleSetting calls.
     */
    @Override
    public int ApplySingleSettings()
    {
        return paycardNative.ApplySingleSettings(ptr);
    }

    @Override
    public int ResetSingleSettings()
    {
        return paycardNative.ResetSingleSettings(ptr);
    }

    @Override
    public int get_TerminalNumber()
    {
        return paycardNative.getTerminalNumber(ptr);
    }

    @Override
    public int put_TerminalNumber(int value)
    {
        return paycardNative.putTerminalNumber(ptr, value);
    }

    @Override
    public int get_OperationType()
    {
        return paycardNative.getOperationType(ptr);
    }

    @Override
    public int put_OperationType(int value)
    {
        return paycardNative.putOperationType(ptr, value);
    }

    @Override
    public int get_ServiceOperationType()
    {
        return paycardNative.getServiceOperationType(ptr);
    }

    @Override
    public int put_ServiceOperationType(int value)
    {
        return paycardNative.putServiceOperationType(ptr, value);
    }

    @Override
    public int get_AuthorizationType()
    {
        return paycardNative.getAuthorizationType(ptr);
    }

    @Override
    public int put_AuthorizationType(int value)
    {
        return paycardNative.putAuthorizationType(ptr, value);
    }

    /**
     * The sum crosses the bridge as a double in both directions, and no rounding or scaling
     * happens in Java.
     */
    @Override
    public double get_Sum()
    {
        return paycardNative.getSum(ptr);
    }

    @Override
    public int put_Sum(double value)
    {
        return paycardNative.putSum(ptr, value);
    }

    @Override
    public String get_Name()
    {
        return paycardNative.getName(ptr);
    }

    @Override
    public int put_Name(String value)
    {
        return paycardNative.putName(ptr, value);
    }

    @Override
    public String get_PhoneNumber()
    {
        return paycardNative.getPhoneNumber(ptr);
    }

    @Override
    public int put_PhoneNumber(String value)
    {
        return paycardNative.putPhoneNumber(ptr, value);
    }

    @Override
    public String get_CardNumber()
    {
        return paycardNative.getCardNumber(ptr);
    }

    @Override
    public int put_CardNumber(String value)
    {
        return paycardNative.putCardNumber(ptr, value);
    }

    @Override
    public String get_CardType()
    {
        return paycardNative.getCardType(ptr);
    }

    @Override
    public String get_CardExpDate()
    {
        return paycardNative.getCardExpDate(ptr);
    }

    @Override
    public int put_CardExpDate(String value)
    {
        return paycardNative.putCardExpDate(ptr, value);
    }

    @Override
    public String get_CardHolderName()
    {
        return paycardNative.getCardHolderName(ptr);
    }

    @Override
    public int put_CardHolderName(String value)
    {
        return paycardNative.putCardHolderName(ptr, value);
    }

    @Override
    public String get_DataTracks()
    {
        return paycardNative.getDataTracks(ptr);
    }

    @Override
    public int put_DataTracks(String value)
    {
        return paycardNative.putDataTracks(ptr, value);
    }

    @Override
    public String get_DataTrack2()
    {
        return paycardNative.getDataTrack2(ptr);
    }

    @Override
    public int put_DataTrack2(String value)
    {
        return paycardNative.putDataTrack2(ptr, value);
    }

    @Override
    public String get_ReferenceNumber()
    {
        return paycardNative.getReferenceNumber(ptr);
    }

    @Override
    public int put_ReferenceNumber(String value)
    {
        return paycardNative.putReferenceNumber(ptr, value);
    }

    @Override
    public int get_CharLineLength()
    {
        return paycardNative.getCharLineLength(ptr);
    }

    @Override
    public int put_CharLineLength(int value)
    {
        return paycardNative.putCharLineLength(ptr, value);
    }

    @Override
    public int get_ECRSessionNumber()
    {
        return paycardNative.getECRSessionNumber(ptr);
    }

    @Override
    public int put_ECRSessionNumber(int value)
    {
        return paycardNative.putECRSessionNumber(ptr, value);
    }

    @Override
    public int get_ECRReceiptNumber()
    {
        return paycardNative.getECRReceiptNumber(ptr);
    }

    @Override
    public int put_ECRReceiptNumber(int value)
    {
        return paycardNative.putECRReceiptNumber(ptr, value);
    }

    @Override
    public String get_Currency()
    {
        return paycardNative.getCurrency(ptr);
    }

    @Override
    public int put_Currency(String value)
    {
        return paycardNative.putCurrency(ptr, value);
    }

    /**
     * This getter and the ones that follow up to the Report group are read-only, since IPaycard
     * has no matching put method for them here.
     */
    @Override
    public int get_ResponseCode()
    {
        return paycardNative.getResponseCode(ptr);
    }

    @Override
    public int get_TransType()
    {
        return paycardNative.getTransType(ptr);
    }

    @Override
    public String get_TransDate()
    {
        return paycardNative.getTransDate(ptr);
    }

    @Override
    public String get_TransTime()
    {
        return paycardNative.getTransTime(ptr);
    }

    @Override
    public String get_TransID()
    {
        return paycardNative.getTransID(ptr);
    }

    @Override
    public String get_AuthCode()
    {
        return paycardNative.getAuthCode(ptr);
    }

    @Override
    public int put_AuthCode(String value)
    {
        return paycardNative.putAuthCode(ptr, value);
    }

    @Override
    public String get_TerminalID()
    {
        return paycardNative.getTerminalID(ptr);
    }

    @Override
    public int get_MsgNumber()
    {
        return paycardNative.getMsgNumber(ptr);
    }

    @Override
    public String get_MessageType()
    {
        return paycardNative.getMessageType(ptr);
    }

    @Override
    public String get_MerchNumber()
    {
        return paycardNative.getMerchNumber(ptr);
    }

    @Override
    public String get_MerchCategoryCode()
    {
        return paycardNative.getMerchCategoryCode(ptr);
    }

    @Override
    public String get_MerchEngName()
    {
        return paycardNative.getMerchEngName(ptr);
    }

    @Override
    public int get_SlipNumber()
    {
        return paycardNative.getSlipNumber(ptr);
    }

    @Override
    public int put_SlipNumber(int value)
    {
        return paycardNative.putSlipNumber(ptr, value);
    }

    @Override
    public String get_Text()
    {
        return paycardNative.getText(ptr);
    }

    @Override
    public double get_Discount()
    {
        return paycardNative.getDiscount(ptr);
    }

    @Override
    public double get_Bonus()
    {
        return paycardNative.getBonus(ptr);
    }

    /**
     * The Report getters and setters form a separate group of native fields from the plain ones
     * above. For example, put_ReportCardNumber does not change what get_CardNumber returns on the
     * Java side, because each call goes to its own native method.
     */
    @Override
    public String get_ReportAuthCode()
    {
        return paycardNative.getReportAuthCode(ptr);
    }

    @Override
    public int put_ReportAuthCode(String value)
    {
        return paycardNative.putReportAuthCode(ptr, value);
    }

    @Override
    public int get_ReportOperationType()
    {
        return paycardNative.getReportOperationType(ptr);
    }

    @Override
    public int put_ReportOperationType(int value)
    {
        return paycardNative.putReportOperationType(ptr, value);
    }

    @Override
    public int get_ReportTransType()
    {
        return paycardNative.getReportTransType(ptr);
    }

    @Override
    public int put_ReportTransType(int value)
    {
        return paycardNative.putReportTransType(ptr, value);
    }

    /**
     * Returns the native int as is, while put_ReportSum below forwards a double; no conversion
     * between the two happens in this class.
     */
    @Override
    public int get_ReportSum()
    {
        return paycardNative.getReportSum(ptr);
    }

    @Override
    public int put_ReportSum(double value)
    {
        return paycardNative.putReportSum(ptr, value);
    }

    @Override
    public String get_ReportCardNumber()
    {
        return paycardNative.getReportCardNumber(ptr);
    }

    @Override
    public int put_ReportCardNumber(String value)
    {
        return paycardNative.putReportCardNumber(ptr, value);
    }

    @Override
    public String get_ReportCardExpDate()
    {
        return paycardNative.getReportCardExpDate(ptr);
    }

    @Override
    public int put_ReportCardExpDate(String value)
    {
        return paycardNative.putReportCardExpDate(ptr, value);
    }

    @Override
    public int get_ReportSlipNumber()
    {
        return paycardNative.getReportSlipNumber(ptr);
    }

    @Override
    public int put_ReportSlipNumber(int value)
    {
        return paycardNative.putReportSlipNumber(ptr, value);
    }

    @Override
    public String get_ReportTransDate()
    {
        return paycardNative.getReportTransDate(ptr);
    }

    @Override
    public int put_ReportTransDate(String value)
    {
        return paycardNative.putReportTransDate(ptr, value);
    }

    @Override
    public String get_ReportTransTime()
    {
        return paycardNative.getReportTransTime(ptr);
    }

    @Override
    public int put_ReportTransTime(String value)
    {
        return paycardNative.putReportTransTime(ptr, value);
    }

    @Override
    public int get_ReportMsgNumber()
    {
        return paycardNative.getReportMsgNumber(ptr);
    }

    @Override
    public int put_ReportMsgNumber(int value)
    {
        return paycardNative.putReportMsgNumber(ptr, value);
    }

    @Override
    public String get_ReportTerminalID()
    {
        return paycardNative.getReportTerminalID(ptr);
    }

    @Override
    public int put_ReportTerminalID(String value)
    {
        return paycardNative.putReportTerminalID(ptr, value);
    }

    @Override
    public String get_ReportReferenceNumber()
    {
        return paycardNative.getReportReferenceNumber(ptr);
    }

    @Override
    public int put_ReportReferenceNumber(String value)
    {
        return paycardNative.putReportReferenceNumber(ptr, value);
    }

    @Override
    public String get_ReportResponseCode()
    {
        return paycardNative.getReportResponseCode(ptr);
    }

    @Override
    public int put_ReportResponseCode(String value)
    {
        return paycardNative.putReportResponseCode(ptr, value);
    }

    @Override
    public int get_ReportType()
    {
        return paycardNative.getReportType(ptr);
    }

    @Override
    public int put_ReportType(int value)
    {
        return paycardNative.putReportType(ptr, value);
    }

    @Override
    public String get_Barcode()
    {
        return paycardNative.getBarcode(ptr);
    }

    @Override
    public int put_Barcode(String value)
    {
        return paycardNative.putBarcode(ptr, value);
    }

    @Override
    public String get_Cashier()
    {
        return paycardNative.getCashier(ptr);
    }

    @Override
    public int put_Cashier(String value)
    {
        return paycardNative.putCashier(ptr, value);
    }

    @Override
    public String get_Account()
    {
        return paycardNative.getAccount(ptr);
    }

    @Override
    public int put_Account(String value)
    {
        return paycardNative.putAccount(ptr, value);
    }

    @Override
    public String get_Mask()
    {
        return paycardNative.getMask(ptr);
    }

    @Override
    public int get_Commission()
    {
        return paycardNative.getCommission(ptr);
    }

    @Override
    public String get_ServiceOperator()
    {
        return paycardNative.getServiceOperator(ptr);
    }

    @Override
    public String get_SumWareCode()
    {
        return paycardNative.getSumWareCode(ptr);
    }

    @Override
    public String get_CommissionWareCode()
    {
        return paycardNative.getCommissionWareCode(ptr);
    }

    /**
     * The CurrentOperator getters read native values; on the Java side, only put_CurrentOperator
     * sets the selection, by passing its int to the native side.
     */
    @Override
    public int get_CurrentOperator()
    {
        return paycardNative.getCurrentOperator(ptr);
    }

    @Override
    public int put_CurrentOperator(int value)
    {
        return paycardNative.putCurrentOperator(ptr, value);
    }

    @Override
    public String get_CurrentOperatorName()
    {
        return paycardNative.getCurrentOperatorName(ptr);
    }

    @Override
    public String get_CurrentOperatorCode()
    {
        return paycardNative.getCurrentOperatorCode(ptr);
    }

    @Override
    public double get_CurrentOperatorMinSum()
    {
        return paycardNative.getCurrentOperatorMinSum(ptr);
    }

    @Override
    public double get_CurrentOperatorMaxSum()
    {
        return paycardNative.getCurrentOperatorMaxSum(ptr);
    }

    @Override
    public int get_CurrentOperatorCommissionType()
    {
        return paycardNative.getCurrentOperatorCommissionType(ptr);
    }

    @Override
    public int get_CurrentOperatorCommissionAddition()
    {
        return paycardNative.getCurrentOperatorCommissionAddition(ptr);
    }

    @Override
    public int get_CurrentOperatorCommission()
    {
        return paycardNative.getCurrentOperatorCommission(ptr);
    }

    @Override
    public int get_CurrentOperatorAddReqSum()
    {
        return paycardNative.getCurrentOperatorAddReqSum(ptr);
    }

    @Override
    public int get_CurrentOperatorParam1()
    {
        return paycardNative.getCurrentOperatorParam1(ptr);
    }

    @Override
    public String get_CurrentOperatorMask1()
    {
        return paycardNative.getCurrentOperatorMask1(ptr);
    }

    @Override
    public int get_CurrentOperatorParam2()
    {
        return paycardNative.getCurrentOperatorParam2(ptr);
    }

    @Override
    public String get_CurrentOperatorMask2()
    {
        return paycardNative.getCurrentOperatorMask2(ptr);
    }

    @Override
    public String get_CurrentOperatorCommissionRounding()
    {
        return paycardNative.getCurrentOperatorCommissionRounding(ptr);
    }

    @Override
    public String get_CurrentOperatorGateway()
    {
        return paycardNative.getCurrentOperatorGateway(ptr);
    }

    @Override
    public String get_CurrentOperatorSumWareCode()
    {
        return paycardNative.getCurrentOperatorSumWareCode(ptr);
    }

    @Override
    public String get_CurrentOperatorCommissionWareCode()
    {
        return paycardNative.getCurrentOperatorCommissionWareCode(ptr);
    }

    /**
     * The long value is forwarded unchanged; what it identifies is decided by the caller and the
     * native side.
     */
    @Override
    public int put_PinPadDevice(long value)
    {
        return paycardNative.putPinPadDevice(ptr, value);
    }

    /**
     * Same pattern as put_PinPadDevice: a long goes across the bridge with the handle, and the
     * native int result comes back.
     */
    @Override
    public int put_ModemDevice(long value)
    {
        return paycardNative.putModemDevice(ptr, value);
    }

    /**
     * The action calls start here. Each takes only the handle and returns the native int result,
     * with no Java-side state changed before or after.
     */
    @Override
    public int Reset()
    {
        return paycardNative.Reset(ptr);
    }

    /**
     * Whatever the properties set above have staged is held natively, so Execute sees the latest
     * put values with no extra Java step.
     */
    @Override
    public int Execute()
    {
        return paycardNative.Execute(ptr);
    }

    @Override
    public int Authorization()
    {
        return paycardNative.Authorization(ptr);
    }

    /**
     * The Java side enforces no order between PrepareAuthorization and Authorization; any required
     * order is left to the native interface.
     */
    @Override
    public int PrepareAuthorization()
    {
        return paycardNative.PrepareAuthorization(ptr);
    }

    /**
     * The Java side enforces no order among BeginReport, AddToReport and EndReport. Each call
     * simply forwards the handle.
     */
    @Override
    public int BeginReport()
    {
        return paycardNative.BeginReport(ptr);
    }

    @Override
    public int ResetState()
    {
        return paycardNative.ResetState(ptr);
    }

    /**
     * Takes no argument, so whatever it adds is read natively from the Report fields already set
     * through the put_Report setters.
     */
    @Override
    public int AddToReport()
    {
        return paycardNative.AddToReport(ptr);
    }

    /**
     * Returns the native result of closing the report sequence unchanged, like the other action
     * calls.
     */
    @Override
    public int EndReport()
    {
        return paycardNative.EndReport(ptr);
    }

}
