/*
 * Settings screen where the user enters an iKKM web-api key, URL, cashier id and cashier name,
 * either by typing or by scanning a QR code. The fields travel as one string,
 * "webapi:key=…&url=…&cashierId=…&cashierName=…". newInstance puts it in the arguments, onCreate
 * parses it into the four fields, onCreateView binds the edit texts and fills them, and
 * getRequestOk reads them back to validate. A scan result is parsed with the same parser and
 * pushed into the views.
 */
package main.KKT.iKKM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import main.DataCentre;
import main.Library.AppConstants;
import main.Library.FragmentExt;
import main.R;

public class iKKMSettings  extends FragmentExt {



    private String webapi_key="";
    private String url="";
    private String cashierId="";
    private String cashierName="";
    /**
     * The setting string is stored under NameParam so that onCreate can parse it from the
     * arguments.
     */
    public static iKKMSettings  newInstance(String setting){// webapi:key=...&url=...&cashierId=...&cashierName=...
        iKKMSettings  f = new iKKMSettings ();
        Bundle b = new Bundle();
        b.putString(NameParam, setting);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // The arguments are expected to come from newInstance. Here parsing only fills the fields,
        // because the views do not exist until onCreateView.
        parsSetting(b.getString(NameParam));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The string is rebuilt from the edit texts rather than the fields, so edits not yet read
        // by getEditText are kept too.
        outState.putString(NameParam, unparsSetting());
    }

    @Override
    public Integer getTableID() {
        return 0;
    }

    @Override
    public Boolean getAct(Integer id) {
        // The back action and the OK action are both offered.
        return (id.equals(AppConstants.actBACK) || id.equals(R.id.action_ok));
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.IKKMSetting);
    }

    /**
     * Включить видимость FAB
     */
    @Override
    public Boolean getFabVisible() { return true; }

    @Override
    public String getRequestOk(){
        // The fields are refreshed from the views before checking. An empty result means the key
        // and the URL are both filled; the cashier id and name are not required.
        getEditText();
        String mess = "";
        if (webapi_key.isEmpty())
            mess = getString(R.string.NotFill) + " " + getString(R.string.IKKM_webapi_key) + "\n";
        if (url.isEmpty())
            mess += getString(R.string.NotFill) + " " + getString(R.string.IKKM_url) + "\n";
        return mess;
    }

    private EditText vWEBAPI_KEY;
    private EditText vURL;
    private EditText vCASHIERID;
    private EditText vCASHIERNAME;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.ikkm_settings, container, false);

        FloatingActionButton fab=DataCentre.mActivity.findViewById(R.id.fab);
        // The shared activity's FAB starts a code scan, and its icon is the barcode image from
        // getFabResuorce.
        fab.setOnClickListener(v -> getQRCode());

        vWEBAPI_KEY=view.findViewById(R.id.webapi_key);
        vURL=view.findViewById(R.id.url);
        vCASHIERID=view.findViewById(R.id.cashierId);
        vCASHIERNAME=view.findViewById(R.id.cashierName);

        setEditText();


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intentResult){
        super.onActivityResult(requestCode, resultCode, intentResult);
        // Only results carrying ZXing's IntentIntegrator request code with RESULT_OK are handled.
        // The scanned text is treated as a setting string.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intentResult);
            if (scanResult != null && scanResult.getContents() != null)
            {
                String barcode = scanResult.getContents();
                parsSetting(barcode);
                setEditText();
            }
        }
    }

    private void setEditText(){
        vWEBAPI_KEY.setText(webapi_key);
        vURL.setText(url);
        vCASHIERID.setText(cashierId);
        vCASHIERNAME.setText(cashierName);
    }

    private void getEditText(){
        webapi_key=vWEBAPI_KEY.getText().toString();
        url=vURL.getText().toString();
        cashierId=vCASHIERID.getText().toString();
        cashierName=vCASHIERNAME.getText().toString();
    }

    private void parsSetting(String setting){
        // Parsing is positional: the key names are never checked, and segment order alone decides
        // the field. For example, "webapi:key=abc&url=u&cashierId=5&cashierName=Ann" gives abc, u,
        // 5, Ann.
        if(setting.isEmpty()) return;
        String[] pars=setting.split("&");
        // With fewer than four segments nothing changes, so the previous values stay.
        if (pars.length<4) return;
        // A segment without a value, such as "cashierName=", splits into one element, and the [1]
        // index throws. Fields assigned before that segment keep their new values, and the later
        // ones keep their old values.
        try {
            webapi_key=pars[0].split("=")[1];
            url=pars[1].split("=")[1];
            cashierId=pars[2].split("=")[1];
            cashierName=pars[3].split("=")[1];
        }
        catch (Exception e){}

    }

    private String unparsSetting(){
        // This produces the same layout that parsSetting reads, so a saved string can be parsed
        // back as long as no value contains '&' or '='.
        return "webapi:key="+vWEBAPI_KEY.getText()+
                "&url="+vURL.getText()+
                "&cashierId="+vCASHIERID.getText()+
                "&cashierName="+vCASHIERNAME.getText();
    }
    private void getQRCode(){

        // An empty string is passed to the scanner start. The result is later handled by
        // onActivityResult.
        DataCentre.StartScanCode("");
    }
    @Override
    public int getFabResuorce(){return R.mipmap.ic_barcode_search;}
    @Override
    public String getFragmentTag(){
        return "iKKMSettings";
    }

    /**
     * This is the key under which the setting string is kept in both the arguments and the saved
     * state.
     */
    public static final String NameParam = "iKKMSetting";
}
