/*
 * A login screen: it builds the login form, fills the name field from DataCentre.mUserName, clears
 * the password field and focuses it. Tapping SignIn, or releasing Enter in the password field,
 * calls getRequestOk, which reads both fields and passes them to DataCentre.LoginCheck.
 */
package main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import main.Library.AppConstants;
import main.Library.FragmentExt;

public class LoginFragment extends FragmentExt {
    /**
     * Static, so the last entered name and password are shared by every instance and stay after
     * the fragment is gone. They are overwritten on each submit.
     */
    private static String NAME="";
    private static String PASSWORD="";

    private View frmView;

    @Override
    public Integer getTableID() { return AppConstants.tidUSER; }

    @Override
    public Boolean getFabVisible() { return false; }

    @Override
    public Boolean getAct(Integer actionId){return false;}

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public String getRequestOk() {
        // Requires onCreateView to have run, because frmView is assigned only there. The returned
        // empty string says nothing about the outcome, which DataCentre.LoginCheck handles.
        NAME= ((EditText) frmView.findViewById(R.id.Name)).getText().toString();
        PASSWORD= ((EditText) frmView.findViewById(R.id.Password)).getText().toString();
        DataCentre.LoginCheck(NAME,PASSWORD);
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frmView= inflater.inflate(R.layout.login, container, false);
        NAME=DataCentre.mUserName;
        ((EditText) frmView.findViewById(R.id.Name)).setText(NAME);
        EditText passwordEdit= frmView.findViewById(R.id.Password);
        // The password is cleared each time the view is rebuilt, so a stored password never
        // reappears in the form.
        passwordEdit.setText("");
        passwordEdit.requestFocus();

        frmView.findViewById(R.id.SignIn).setOnClickListener((v)->{getRequestOk(); });
        passwordEdit.setOnKeyListener((View v, int keyCode, KeyEvent event)->{
                // Only the Enter key submits, once on its release; returning false for other keys
                // lets the EditText handle normal typing.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)){if (event.getAction() == KeyEvent.ACTION_UP) getRequestOk(); return true;}
                return false;
        });
        return frmView;
    }

    @Override
    public String getTitleActionBar(){ return "";}
    @Override
    public String getFragmentTag() { return AppConstants.tfLogin; }
}
