/*
 * Drives an iKKM fiscal cash register over HTTP: it parses and rebuilds connection settings,
 * registers sale and purchase checks, runs card payments through the register's bank terminal and
 * closes shifts with a Z report. DocPayRegisterKKT starts a background presence probe and waits on
 * the shared fields ikkm_is_present and initAnswer. It then builds a query URL and either
 * registers the check directly (cash) or first runs a bank operation and polls its result (card).
 * A successful registration triggers getInfo, which reports the fiscal fields through the stored
 * callback and resets the per-document flags. Device errors go to errorHandlerPOST, which may
 * close an over-long shift and retry the same registration. Most state lives in plain fields
 * written by AsyncTask workers and read by the calling thread.
 */
package main.KKT.iKKM;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import main.DataCentre;
import main.KKT.kktInterface;
import main.Library.DeviceMsg;
import main.Library.AppConstants;
import main.R;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as IdDoc, OndocFiscalDataUpdate and OnMessage are overwritten by each
 * DocPayRegisterKKT call and read later by background tasks, so they always refer to the latest
 * document passed in.
 */
public class kktIKKM implements kktInterface {

    /**
     * Also returned by getIdSetting as the identifier of this device type.
     */
    private static final String TAG = "IKKM";
    //setting data
    private String ip_ikkm, key_ikkm;
    //any doc
    private boolean ikkm_is_present;
    /**
     * Cleared at the start of a Z report and set to the last connection error of its
     * reconciliation attempts; getError returns it.
     */
    private String ErrorInfo = "";
    private DeviceMsg.onMessageInfo OnMessage;

    //setting getInfo
    private String cashierId = "", cashierName = "";

    //bank_ikkm
    private boolean check_is_payed;
    /**
     * Set by the presence probe to the device's counter plus one, e.g. counter 41 gives 42; sent
     * as trackdocument in the bank request and used as the key of the bank-result lookup.
     */
    private int trackdocument_ikkm;
    /**
     * Bank reference taken from the first successful details entry of a bank result; getInfo
     * copies it into PAY_REF and clears it after the callback.
     */
    private String ref_num;

    //for http
    private OkHttpClient client;

    //context
    private Context mContext;

    //init IKKM status
    private String initAnswer;


    //register doc
    private Integer IdDoc;
    /**
     * Called with the document id, a field map or null, and an error text; an empty error goes
     * with a non-null map.
     */
    private kktInterface.onDocFiscalDataUpdate OndocFiscalDataUpdate;

    public kktIKKM(Context context) {
        mContext = context;
        ikkm_is_present = false;
        check_is_payed = false;
        trackdocument_ikkm = 0;
        client = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .build();
    }


    @Override
    public void ShowSetting(final Context context, final Fragment fragment_param) {
        DataCentre.ShowSettingIKKM(context);
    }

    @Override
    public void setSetting(String setting) {
        if (setting.isEmpty()) {
            return;
        }
        String[] params = setting.split("&");
        if (params.length < 4) {
            return;
        }
        try {
            key_ikkm = params[0].split("=")[1];
            ip_ikkm = params[1].split("=")[1];
            cashierId = params[2].split("=")[1];
            cashierName = params[3].split("=")[1];
        } catch (Exception e) {
            // malformed setting string: keep what was parsed so far
        }
    }

    /**
     * The output can be fed back to setSetting, which ignores the "webapi:" prefix because it
     * takes only the text after the first '='.
     */
    @Override
    public String getSetting() {
        return "webapi:key=" + key_ikkm + "&url=" + ip_ikkm + "&cashierId=" + cashierId + "&cashierName=" + cashierName;
    }

    @Override
    public void DocPayRegisterKKT(Integer IdDoc_param, Map<String, Object> MAPDocFields, List<Map<String, Object>> Goods, onDocFiscalDataUpdate OndocFiscalDataUpdate_param, DeviceMsg.onMessageInfo OnMessage_param) {

        // Cleared so the wait loop below reacts only to the answer of the probe started here.
        initAnswer = null;
        check_is_payed = false; // a failed registration leaves it set
        //prepare
        IdDoc = IdDoc_param;
        OndocFiscalDataUpdate = OndocFiscalDataUpdate_param;

        OnMessage = OnMessage_param;
        // Waits about 12 seconds at most. The loop ends early when the probe's background step
        // sets ikkm_is_present, or when its onPostExecute stores any answer in initAnswer.
        initIKKMPOST();
        for (int i = 0; i < 12; i++) {
            if (ikkm_is_present) {
                break;
            }
            try {
                Thread.sleep(1000);
                if (initAnswer != null) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!ikkm_is_present) {
            // initAnswer is null here when the probe gave no answer within the wait.
            OndocFiscalDataUpdate_param.UpdateDoc(IdDoc_param, null, initAnswer);
            return;
        }

        // The URL takes the form "/api/?<op>=<SUMM>&<cash|bank>=<RECIEVED>&itemdata=<encoded
        // JSON>". For a card sale of 100 with 100 received, it starts
        // "/api/?sale=100&bank=100&itemdata=".
        StringBuffer url = new StringBuffer();
        url.append("/api/?");
        // Bank message for card payments: "purchase" for a sale, "refund" plus the stored bank
        // reference for a sale return, and empty for the other types.
        String messageBank = "";
        try {
            String DOC_TYPE = MAPDocFields.get("DOC_TYPE").toString();
            switch (Integer.valueOf(DOC_TYPE)) {
                case AppConstants.mcPurchase: {
                    //прихід
                    url.append("buy=");
                    break;
                }

                case AppConstants.mcSale: {
                    //розхід
                    url.append("sale=");
                    messageBank = "purchase";
                    break;
                }
                case AppConstants.mcReturnSale: {
                    //видаткове повернення
                    url.append("saleReturn=");
                    // A sale return needs PAY_REF in the document fields; without it the
                    // NullPointerException is caught below and reported.
                    messageBank = "refund&bankRef=" + MAPDocFields.get("PAY_REF").toString();
                    break;
                }
                case AppConstants.mcReturnPurchase: {
                    //прибутне повернення
                    url.append("buyReturn=");
                    break;
                }
            }
            // Only tpCash and tpCard add a payment key; with any other value RECIEVED is appended
            // right after SUMM.
            String TypePayment = MAPDocFields.get("TYPE_PAYMENT").toString();
            url.append(MAPDocFields.get("SUMM").toString());
            switch (Integer.valueOf(TypePayment)) {
                case AppConstants.tpCash: {
                    //payment at cash
                    url.append("&cash=");
                    break;
                }
                case AppConstants.tpCard: {
                    //payment at bank
                    url.append("&bank=");
                    break;
                }
            }
            url.append(MAPDocFields.get("RECIEVED").toString());

            ArrayList<GoodItem> goodItems = new ArrayList<>();

            for (Map<String, Object> good : Goods) {
                final String name = good.get("GOOD_NAME").toString();
                Double DISCOUNT = (Double) good.get("DISCOUNT");
                final Double AMOUNT = (Double) good.get("AMOUNT");
                Double PRICE = (Double) good.get("PRICE_SALE");
                int DISCOUNT_TYPE = ((Long) good.get("DISCOUNT_TYPE")).intValue();
                // The discount value is treated as the discount of the whole row and spread over
                // the units. PRICE 10, discount 2 and AMOUNT 4 give a unit price of 10 - 2/4 = 9.5
                // and a row sum of 38.
                Double DiscountValue = AppConstants.getDiscountByPosition(PRICE, DISCOUNT, DISCOUNT_TYPE, AMOUNT);
                Double PriceWithDISCOUNT = PRICE - DiscountValue / AMOUNT;
                Double SUMM_ROW = (PriceWithDISCOUNT * AMOUNT);
                // Marked goods become one item per unit with quantity "1", each carrying its own
                // marking code. AMOUNT 3 uses codes 0, 1 and 2, so MARKING_CODE must hold at least
                // as many codes as the loop makes items.
                if (((Long) good.get("IS_MARKING_CODE")).longValue() == 1) {

                    //start position marking by
                    List<String> allmarks = (ArrayList<String>) good.get("MARKING_CODE");
                    for (int i = 0; i < AMOUNT; i++) {
                        goodItems.add(new GoodItem(name,
                                PriceWithDISCOUNT.toString(),
                                "1",
                                PriceWithDISCOUNT.toString(), "0", allmarks.get(i)));
                    }


                } else {
                    // Unmarked goods stay as a single item carrying the full quantity and row sum.
                    goodItems.add(new GoodItem(name,
                            PriceWithDISCOUNT.toString(),
                            AMOUNT.toString(),
                            SUMM_ROW.toString(), "0", ""));
                }
            }
            url.append("&itemdata=");
            // Gson turns the list into a JSON array, and Uri.encode percent-encodes it so it can
            // be carried as a query value.
            url.append(Uri.encode(new Gson().toJson(goodItems)));


            //go to pay
            switch (Integer.valueOf(TypePayment)) {
                default: {
                    //payment at cash
                    registrationPOST(url.toString());
                    break;
                }
                case AppConstants.tpCard: {
                    //payment at bank
                    bankOperationPOST("/apibank/?message=" + messageBank + "&amount=" + MAPDocFields.get("SUMM").toString() + "&trackdocument=" + trackdocument_ikkm, url.toString());
                    break;
                }
            }


        } catch (NullPointerException e) {
            // This catches absent document or goods fields, since toString or unboxing on a
            // missing map entry throws a NullPointerException.
            OndocFiscalDataUpdate_param.UpdateDoc(IdDoc_param, null, "В переданных на регистрацию в полях DOCs была ошибка и было выброшенно NullPointerException");
        }
    }


    @Override
    public void ReportZ(final DeviceMsg.onMessageInfo OnMessage_param) {
        // Runs on a background thread. It posts the Z report and, with that response still open,
        // tries bank reconciliation up to 10 times, 9 seconds apart. The loop stops on a non-busy
        // error (its mapped text is returned) or on "bank-is-opened" (a prompt is shown). The Z
        // status is checked only after the loop. An empty result means success, and any result is
        // shown through OnMessage_param.
        @SuppressLint("StaticFieldLeak")
        class ReportZPOST extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                ErrorInfo = "";
                try (Response response = POSTRequest("/apizreport/")) {
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(9000);
                        try (Response response_bank = POSTRequest("/apibank/?message=reconciliation&bankSlot=1&amount=1")) {
                            // The device puts its status identifier in the HTTP reason phrase, not
                            // in the body; codes missing from Constants.ERROR_MAP fall back to its
                            // "unknown-error" entry.
                            String errorAnswerBank_id = response_bank.message().trim();
                            if (!response_bank.isSuccessful() && !errorAnswerBank_id.equals("ikkm-busy")) {
                                return Constants.ERROR_MAP.containsKey(errorAnswerBank_id) ? Constants.ERROR_MAP.get(errorAnswerBank_id) : Constants.ERROR_MAP.get("unknown-error");
                            }
                            if (errorAnswerBank_id.equals("bank-is-opened")) {
                                OnMessage_param.MessageShowInfo(mContext.getResources().getString(R.string.SelectBankOnTerminal));
                                break;
                            }
                        } catch (IOException e) {
                            ErrorInfo = "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e;
                        }
                    }
                    String errorAnswer_id = response.message().trim();
                    if (!response.isSuccessful()) {
                        return Constants.ERROR_MAP.containsKey(errorAnswer_id) ? Constants.ERROR_MAP.get(errorAnswer_id) : Constants.ERROR_MAP.get("unknown-error");
                    }
                } catch (IOException | InterruptedException e) {
                    return "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e;
                }
                return ErrorInfo;
            }

            @Override
            protected void onPostExecute(String s) {
                OnMessage_param.MessageShowInfo("" + s);
            }
        }
        ReportZPOST reportZPOST = new ReportZPOST();
        reportZPOST.execute();
    }

    @Override
    public String getError() {
        return ErrorInfo;
    }


    /**
     * Returns true only for text Integer.parseInt accepts; null, empty or out-of-range text gives
     * false.
     */
    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Probes the device at "/apicheck/?beep=true". Only a 200 whose reason phrase is an integer
     * marks the device present and sets the next trackdocument. Any other 2xx returns the code,
     * and a 400 returns the mapped error text. Other failures, and even the success path, return
     * "Error answer", so initAnswer becomes non-null in every finished case.
     */
    private void initIKKMPOST() {
        @SuppressLint("StaticFieldLeak")
        class InitIKKM extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... voids) {
                try (Response response = POSTRequest("/apicheck/?beep=true")) {
                    String body = response.message().trim();
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            if (isInteger(body)) {
                                trackdocument_ikkm = Integer.parseInt(body) + 1;
                                ikkm_is_present = true;
                            }
                        } else {
                            return String.valueOf(response.code());
                        }
                    } else {
                        if (response.code() == 400) {
                            return Constants.ERROR_MAP.containsKey(body) ? Constants.ERROR_MAP.get(body) : Constants.ERROR_MAP.get("unknown-error");
                        }
                    }
                } catch (IOException e) {
                    return "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e;
                }
                return "Error answer";
            }

            @Override
            protected void onPostExecute(String s) {
                initAnswer = s;
            }
        }
        InitIKKM initIKKM = new InitIKKM();
        // not the serial executor: a re-init is awaited from a task running on it
        initIKKM.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Starts the bank operation named in url, sending the key, slot 1, no slot menu and a customer
     * slip as form fields, which is why it builds its own request rather than using POSTRequest.
     * If the reason phrase is "bank-is-opened", it polls the bank result every 5 seconds, up to 24
     * times (about two minutes), until payment is confirmed. Any other success phrase ends without
     * registering. A 400 goes to errorHandlerPOST with no URL, so no registration follows from it.
     */
    private void bankOperationPOST(final String url, final String request) {
        @SuppressLint("StaticFieldLeak")
        class BankOperationPOST extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                FormBody requestBody = new FormBody.Builder()
                        .add("key", key_ikkm)
                        .add("bankSlot", "1")
                        .add("showSlotMenu", "false")
                        .add("customerSlip", "true")
                        .build();
                Request requestBank = new Request.Builder()
                        .url("http://" + ip_ikkm + url)
                        .post(requestBody)
                        .build();
                try (Response response_bank = client.newCall(requestBank).execute()) {
                    String errorAnswerBank_id = response_bank.message().trim();

                    if (response_bank.isSuccessful()) {
                        switch (errorAnswerBank_id) {
                            case "bank-is-opened": {
                                for (int i = 0; i < 24; i++) {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    callBackFromBank_ikkm();
                                    if (check_is_payed) {
                                        break;
                                    }

                                }
                                if (!check_is_payed) {
                                    // Reports the unpaid document; onPostExecute then skips
                                    // registration because check_is_payed is still false.
                                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Оплата не была произведена");
                                }
                                break;
                            }
                            default: {
                                //nothing
                                break;
                            }
                        }

                    } else {
                        if (response_bank.code() == 400) {
                            errorHandlerPOST(errorAnswerBank_id, null);
                        }
                    }
                } catch (IOException e) {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the polling finished, so the check is registered
                // only after a confirmed payment.
                if (check_is_payed) {
                    registrationPOST(request);
                }
            }
        }
        BankOperationPOST bankOperationPOST = new BankOperationPOST();
        bankOperationPOST.execute();
    }

    /**
     * Looks up the bank result for the current trackdocument at "/dump/bank/<n>/trackdocument" and
     * sets check_is_payed only when transactionResult is "success". The number is captured as text
     * when the method is called.
     */
    private void callBackFromBank_ikkm() {
        final String _trackdocument_ikkm = String.valueOf(trackdocument_ikkm);
        @SuppressLint("StaticFieldLeak")
        class GetCallBack_ResultBank extends AsyncTask<Void, String, String> {

            @Override
            protected String doInBackground(Void... voids) {
                // Returned unchanged when the device gives no 200 answer or cannot be reached,
                // which leaves the payment unconfirmed.
                String transactionResult = "not found ikkm?";
                try (Response response = POSTRequest("/dump/bank/" + _trackdocument_ikkm + "/trackdocument")) {
                    String errorAnswerBank_id = response.message().trim();
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            assert response.body() != null;
                            String body = response.body().string();
                            try {
                                JSONObject jsObject = new JSONObject(body);
                                transactionResult = jsObject.getString("transactionResult");
                                // Only the first details entry with result "success" supplies the
                                // reference; later entries are ignored.
                                JSONArray details_contents = (JSONArray) jsObject.get("details");
                                for (int i = 0; i < details_contents.length(); i++) {
                                    JSONObject jsInnerObject = details_contents.getJSONObject(i);
                                    if (jsInnerObject.getString("result").equals("success")) {
                                        ref_num = jsInnerObject.getString("refnum");
                                        break;
                                    }
                                }
                            } catch (JSONException jsonException) {
                                OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Ошибка в парсинге JSON. Возможно неправильное тело сообщения.");
                            }
                        }
                    } else {
                        if (response.code() == 400) {
                            errorHandlerPOST(errorAnswerBank_id, null);
                        }
                    }
                } catch (IOException e) {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Невозможно подключиться к ikkm по заданному ip \n" + e);
                }
                return transactionResult;
            }
        }

        GetCallBack_ResultBank get_result = new GetCallBack_ResultBank();
        try {
            // the caller reads check_is_payed right after this poll, so the poll's answer is awaited
            check_is_payed = get_result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get().equals("success");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the key as a form field when one is set. With no key, no body is attached and OkHttp's
     * Request.Builder defaults to GET. The caller owns the returned Response and must close it.
     */
    private Response POSTRequest(String url) throws IOException {
        FormBody requestBody = key_ikkm == null || key_ikkm.isEmpty() ? null : new FormBody.Builder()
                .add("key", key_ikkm)
                .build();
        Request.Builder builder = new Request.Builder();
        if (requestBody != null) {
            builder.post(requestBody);
        }
        Request request = builder
                .url("http://" + ip_ikkm + url)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Posts the built registration URL. A success whose body is exactly 8 characters stores that
     * body as the new key and starts getInfo; a success with any other body reports nothing. A 400
     * is passed to errorHandlerPOST together with the URL, so the same registration can be retried
     * after a shift is closed.
     */
    private void registrationPOST(final String url) {
        @SuppressLint("StaticFieldLeak")
        class RegistrationPOST extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                try (Response response = POSTRequest(url)) {
                    assert response.body() != null;
                    String body = response.body().string().trim();
                    String errorAnswer_id = response.message().trim();
                    if (response.isSuccessful()) {
                        if (body.length() == 8) {
                            // Later requests, including getInfo's, send this new key.
                            key_ikkm = body;
                            getInfo(IdDoc, OndocFiscalDataUpdate);
                        }
                    } else {
                        if (response.code() == 400) {
                            errorHandlerPOST(errorAnswer_id, url);

                        }
                    }
                } catch (IOException e) {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }
        RegistrationPOST registrationPOST = new RegistrationPOST();
        registrationPOST.execute();
    }


    /**
     * Reads the fiscal data after a registration and passes it to the callback. It makes up to two
     * attempts, each after a 5-second wait; a body of "-2" is treated as busy and leads to the
     * second attempt. The fields are filled only from a parsed 200 answer. Otherwise the last
     * error text is reported with a null map.
     */
    private void getInfo(final Integer idDoc, final onDocFiscalDataUpdate onDocFiscalDataUpdate) {
        @SuppressLint("StaticFieldLeak")
        class SendInfoToCallback extends AsyncTask<Integer, Void, GetInfoResultData> {

            @Override
            protected GetInfoResultData doInBackground(Integer... params) {

                JSONObject jsonBody = null;
                Map<String, String> MAPFields = new HashMap<>();
                Response response = null;
                // stays set unless the fiscal fields are read
                String error = Constants.ERROR_ANSWER;
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(5000);
                        response = POSTRequest("/apicheck/getInfo");
                        // The body is consumed here, so the checks below use only the status and
                        // reason phrase of the last response.
                        String resultGetInfo = response.body().string().trim();
                        if (resultGetInfo.equals("-2")) {
                            throw new IOException("ikkm is busy");
                        }
                        jsonBody = new JSONObject(resultGetInfo);
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = Constants.JSON_PARSE_ERROR;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e;
                    }
                }
                try {
                    // no answer at all when every attempt failed to connect
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (response.code() == 200 && jsonBody != null) {
                                // The cashier fields are also stored on the object, so getSetting
                                // afterwards returns the values reported by the device.
                                cashierId = jsonBody.get("cashierID").toString();
                                cashierName = jsonBody.get("cashierName").toString();
                                MAPFields.put("CASHIER", cashierId + " " + cashierName);
                                MAPFields.put("FACTORY_NUMBER", jsonBody.get("factorySerialNumber").toString());
                                MAPFields.put("NUMBER_SHIFT", jsonBody.get("currentShiftID").toString());
                                MAPFields.put("NUMBER_CASH_DOC", jsonBody.get("lastClosedChequeId").toString());
                                error = "";
                            }
                        } else {
                            String errorAnswer_id = response.message().trim();
                            error = Constants.ERROR_MAP.containsKey(errorAnswer_id) ? Constants.ERROR_MAP.get(errorAnswer_id) : Constants.ERROR_MAP.get("unknown-error");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    error = Constants.JSON_PARSE_ERROR;
                }
                // Empty for cash payments, which never set ref_num.
                MAPFields.put("PAY_REF", ref_num == null ? "" : ref_num);
                return new GetInfoResultData(error.isEmpty() ? MAPFields : null, error);

            }

            @Override
            protected void onPostExecute(GetInfoResultData getInfoResultData) {
                onDocFiscalDataUpdate.UpdateDoc(idDoc, getInfoResultData.Fields, getInfoResultData.errorCode);
                // Cleared after the callback so the next document must probe the device again and
                // confirm its own payment.
                ikkm_is_present = false;
                check_is_payed = false;
                ref_num = null;
            }
        }

        SendInfoToCallback sendInfoToCallback = new SendInfoToCallback();
        sendInfoToCallback.execute();
    }

    @Override
    public String getIdSetting() {
        return TAG;
    }


    /**
     * Handles a device error identifier. "ikkm-busy" returns at once, with no callback and no
     * retry. "shift-gt-24h" runs a Z report with the same reconciliation loop as ReportZ. After
     * that, a non-null url means no failure was found, and the registration is sent again. Every
     * other identifier reports its mapped text and drops the retry.
     */
    private void errorHandlerPOST(String errorAnswer_id, String url) {
        switch (errorAnswer_id) {
            case "ikkm-busy":
                //nothing
                return;
            case "shift-gt-24h": {
                try (Response response = POSTRequest("/apizreport/")) {
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(9000);
                        try (Response response_bank = POSTRequest("/apibank/?message=reconciliation&bankSlot=1&amount=1")) {
                            String errorAnswerBank_id = response_bank.message().trim();

                            if (!response_bank.isSuccessful() && !errorAnswerBank_id.equals("ikkm-busy")) {
                                // A nested error is handled recursively with no URL, so it can
                                // report but never retry.
                                errorHandlerPOST(errorAnswerBank_id, null);
                                url = null;
                                break;
                            }
                            if (errorAnswerBank_id.equals("bank-is-opened")) {
                                OnMessage.MessageShowInfo(mContext.getResources().getString(R.string.SelectBankOnTerminal));
                                // When the bank terminal opens, presence is reset and the device
                                // probed again. Unlike DocPayRegisterKKT, a new probe is started
                                // on every pass of this loop, up to 12 passes about one second
                                // apart.
                                ikkm_is_present = false;
                                initAnswer = null;
                                for (int j = 0; j < 12; j++) {
                                    initIKKMPOST();
                                    if (ikkm_is_present) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                        if (initAnswer != null) {
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!ikkm_is_present) {
                                    // "bank-is-opened" then reaches the default branch and is
                                    // reported as a failure.
                                    errorHandlerPOST(errorAnswerBank_id, null);
                                    url = null;
                                }
                                break;
                            }
                        }
                    }
                    String errorAnswer_id_done = response.message().trim();
                    if (!response.isSuccessful()) {
                        errorHandlerPOST(errorAnswer_id_done, null);
                        url = null;
                    }
                } catch (IOException | InterruptedException e) {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, "Невозможно подключиться к ikkm по заданному ip " + ip_ikkm + "\n" + e);
                    url = null;
                }
                break;
            }
            default: {
                try {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, Constants.ERROR_MAP.containsKey(errorAnswer_id) ? Constants.ERROR_MAP.get(errorAnswer_id) : Constants.ERROR_MAP.get("unknown-error"));
                } catch (NullPointerException e) {
                    OndocFiscalDataUpdate.UpdateDoc(IdDoc, null, Constants.ERROR_MAP.get("unknown-error"));
                }
                url = null;
                break;
            }
        }
        // url is still set only when the shift-closing branch hit no failure.
        if (url != null) {
            registrationPOST(url);
        }
    }
}
