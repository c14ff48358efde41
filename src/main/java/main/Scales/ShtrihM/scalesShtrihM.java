/*
 * Reads the current weight from a network scale. getWeight stores the two listeners and starts a
 * background task. That task calls POSTRequest, which fetches the scale's status over HTTP and
 * parses the weight into the shared Weight field. The task copies Weight while holding the
 * instance lock, then on the UI thread passes on either the error text or the weight with Tara.
 * setSetting supplies the host that goes into the request URL.
 */
package main.Scales.ShtrihM;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import main.DataCentre;
import main.Library.DeviceMsg;
import main.R;
import main.Scales.scalesInterface;

import org.json.JSONObject;

public class scalesShtrihM implements scalesInterface
{


    private String mIP_Scales;
    /**
     * Last parsed weight, written by POSTRequest and read by the background task while it holds
     * the instance lock.
     */
    private double Weight=0;
    private double Tara=0;
    private static final String TAG = "Shtrih_m_scales";
    private Context mContext;
    private onWeigth OnWeigth;
    private DeviceMsg.onMessageInfo OnWeightMessageInfo;

    public final class Constants {
        public static final String FAILED_TO_CONNECT_TO_SCALES = "Ошибка соединения с весами";
    }

    public scalesShtrihM(Context context) {
        mContext = context;

    }


    /**
     * Fetches the scale status and parses the weight into Weight. It returns an empty string on
     * success, or the localized connection-error text if anything throws. Both parameters are
     * ignored.
     */
    private String POSTRequest(String Request,String Password) {
        String ResultRespons = "";
        // Reset first, so a failed request leaves 0 rather than an earlier reading.
        Weight = 0;
        InputStream inputStream = null;

        BufferedReader reader = null;
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());


            // A fixed path on the configured host; the connect timeout below is 5000 ms.
            URL url = new URL("http://" + mIP_Scales + "/system/pos2");

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();

            inputStream = connection.getInputStream();
            reader =  new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            try {
                StringBuilder textBuilder = new StringBuilder();
                while ((inputLine = reader.readLine()) != null)
                {
                    textBuilder.append(inputLine).append("\n");
                    // Each line is parsed as JSON. The first space-separated token of
                    // pos2_dev_state is split at "=", and the part after it has "kg" removed and
                    // its comma made a dot, e.g. "W=1,250kg" gives "1,250kg", then "1.250", then
                    // 1.25. A missing field or a token without "=" throws and sets the error text.
                    String tekWeight=new JSONObject(inputLine).getString("pos2_dev_state").split(" ")[0].split("=")[1].replace("kg","").replace(",",".");
                    // With several lines, the value from the last line wins.
                    Weight =  Double.valueOf(tekWeight);
                }
            } catch (Exception e)
            {
                // Weight may already hold a value from earlier lines, but the non-empty result
                // makes the caller show the error instead.
                ResultRespons = mContext.getString(R.string.ScalesErrorConnection);
            }
        } catch (Exception e)
        {
            ResultRespons = mContext.getString(R.string.ScalesErrorConnection);
        } finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            } catch (Exception e)
            {
            }
        }
        return ResultRespons;
    }

    /**
     * Reads the current weight from the scales in the background
     * and passes it (or an error message) to the listeners.
     */
    private void getWeightPOST() {

        new AsyncTask<Void, Void, String>()
        {
            // Copy of Weight taken inside the lock, so a later request resetting Weight cannot
            // change what this task reports.
            double weight;

            @Override
            protected String doInBackground(Void... params)
            {
                // one reading at a time, so this task keeps its own reading of Weight
                synchronized (scalesShtrihM.this)
                {
                    String result = POSTRequest("", "");
                    weight = Weight;
                    return result;
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // Runs on the UI thread with the weight this task read. Tara is never changed here
                // and stays 0.
                if(!result.isEmpty())
                    OnWeightMessageInfo.MessageShowInfo("" + result);
                else
                    OnWeigth.setWeightTara(weight,Tara);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The listeners are overwritten on each call, so overlapping requests report to the most
     * recent pair.
     */
    public void getWeight(onWeigth onWeigth,DeviceMsg.onMessageInfo messageInfo) {
        OnWeigth = onWeigth;
        OnWeightMessageInfo = messageInfo;
        getWeightPOST();
    }

    @Override
    public void ShowSetting(Context context, Fragment fragment) {
        DataCentre.ShowSettingShtrihM(context);
    }

    @Override
    public void setSetting(String Setting) {
        // The host string is used as given, with no checks.
        mIP_Scales = Setting;
    }

    @Override
    public String getSetting() {
        return mIP_Scales;
    }

    @Override
    public String getIdSetting() {
        // TAG doubles as the identifier of this driver's setting.
        return  TAG;
    }
}
