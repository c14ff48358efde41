/*
 * A settings fragment for editing the scale host. The stored setting arrives through the
 * newInstance arguments, is copied into url in onCreate, and is shown in the EditText once
 * onCreateView inflates the layout. getRequestOk reads the field back and returns a message when
 * it is empty. onSaveInstanceState saves the field's current text under the same key.
 */
package main.Scales.ShtrihM;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import main.Library.AppConstants;
import main.Library.FragmentExt;
import main.R;

public class scalesShtrihMSettings extends FragmentExt {
    /**
     * Bundle key used both for the initial setting and for the saved state.
     */
    public static final String NameParam = "scalesShtrihMSettings";

    private String url = "";
    private View view;

    public static scalesShtrihMSettings newInstance(String setting) {
        scalesShtrihMSettings f = new scalesShtrihMSettings();
        Bundle args = new Bundle();
        args.putString(NameParam,setting);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The arguments must hold NameParam; an empty string keeps url at "".
        parsSetting(getArguments().getString(NameParam));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the text field directly, so it relies on onCreateView having inflated view.
        outState.putString(NameParam,unparsSetting());
    }

    @Override
    public Integer getTableID() { return 0;  }

    @Override
    public Boolean getAct(Integer Command) {
        Boolean Result = false;
        // The back action is offered as well as the OK action.
        if (Command.equals(R.id.action_ok) || Command.equals(AppConstants.actBACK))
            Result = true;
        return Result;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.ScalesShtrihMSetting);
    }

    @Override
    public Boolean getFabVisible() {
        return  false;
    }

    @Override
    public String getRequestOk() {
        // Refreshes url from the field before the check.
        getEditText();
        String Result = "";
        // Only emptiness is checked, so any other text passes; an empty return means the input is
        // accepted.
        if(url.isEmpty())
            Result+= (getString(R.string.NotFill) + " " + getString(R.string.ScalesShtrihMUrl) + "\n");
        return Result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.scales_shtirh_m_settings, container, false);
        setEditText();
        return view;

    }

    private void setEditText() {
        ((EditText) view.findViewById(R.id.url)).setText(url);
    }

    private void getEditText() {
        url = ((EditText) view.findViewById(R.id.url)).getText().toString();
    }

    private void parsSetting(String setting){
        if (setting.isEmpty()) {
            return;
        }
        url = setting;
    }

    private String unparsSetting(){
        // Returns the live field text rather than url, so unconfirmed edits are saved too.
        return ((EditText) view.findViewById(R.id.url)).getText().toString();
    }

    @Override
    public int getFabResuorce() {
        return R.mipmap.ic_barcode_search;
    }

    @Override
    public String getFragmentTag() { return NameParam; }

}
