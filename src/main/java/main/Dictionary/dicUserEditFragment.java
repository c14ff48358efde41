/*
 * Shows an edit form for one user record and turns the user's input back into the record's fields.
 * newInstance packs the record's first five fields and its state into the argument bundle, and
 * onCreate unpacks them into the fields. onCreateView builds a name box, a password box, one
 * switch per entry of UserPermissionMenu and one switch per entry of UserPermissionActionDenied,
 * all locked when the record is the admin. getRequestOk reads those same views back, rebuilds
 * PERMISSION and ACTION_DENIED as comma-separated strings and returns the collected error text. It
 * needs frmView, so onCreateView must have run before it.
 */
package main.Dictionary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.Map;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.Library.AppConstantsProf;
import main.R;

public class dicUserEditFragment extends FragmentExt  {

    /**
     * These fields carry the record between the argument bundle, the views and getRequestOk;
     * PERMISSION and ACTION_DENIED hold comma-separated "key:value" or "group:action" pairs.
     */
    private String NAME ="";
    private String PASSWORD ="";
    private String PERMISSION ="";
    private String ACTION_DENIED ="";
    /**
     * Compared with AdminCode throughout to lock the admin's name and rights.
     */
    private int Id;
    private  String STATE ="";

    @Override
    public Integer getTableID() {
        return AppConstants.tidUSER;
    }
    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition);
    }

    /**
     * Expects fldData in this order: 0 the id as an int, 1 the name, 2 the password, 3 the
     * permission string, 4 the denied actions; a different type at any index makes its cast throw
     * ClassCastException.
     */
    public static dicUserEditFragment newInstance(DataContent.DataItem mItem) {
        dicUserEditFragment fragment = new dicUserEditFragment();
        Bundle args = new Bundle();
        args.putInt("ID", (int) mItem.fldData.get(0));
        args.putString("NAME",  (String) mItem.fldData.get(1));
        args.putString("PASSWORD",  (String) mItem.fldData.get(2));
        args.putString("PERMISSION",  (String) mItem.fldData.get(3));
        args.putString("ACTION_DENIED",  (String) mItem.fldData.get(4));
        args.putString("STATE", mItem.State);
        fragment.setArguments(args);
        return fragment;
    }
    public dicUserEditFragment() {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields across configuration changes without re-reading
        // the bundle.
        setRetainInstance(true);
        if (getArguments() != null) {
            this.Id =getArguments().getInt("ID");
            this.NAME = getArguments().getString("NAME");
            try {
                this.PASSWORD =getArguments().getString("PASSWORD");
            } catch (Exception e){};

            this.PERMISSION =getArguments().getString("PERMISSION");
            this.ACTION_DENIED =getArguments().getString("ACTION_DENIED");
            this.STATE = getArguments().getString("STATE");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that newInstance writes into the argument bundle.
        outState.putInt("ID", this.Id);
        outState.putString("NAME", this.NAME);
        outState.putString("PASSWORD", this.PASSWORD);
        outState.putString("PERMISSION", this.PERMISSION);
        outState.putString("ACTION_DENIED", this.ACTION_DENIED);
        outState.putString("STATE", this.STATE);
    }

    /**
     * Assigned in onCreateView; getRequestOk finds every input through it.
     */
    private View frmView;
    @Override
    public String getRequestOk() {
        // Collects one message per failed check; an empty result means every check passed.
        String sError="";
        EditText mTBox =  frmView.findViewById(R.id.NAME);
        this.NAME = mTBox.getText().toString();

        mTBox =  frmView.findViewById(R.id.PASSWORD);
        this.PASSWORD = mTBox.getText().toString();


        if (this.NAME.length()==0) {sError = getString( R.string.NotFill) +" "+getString( R.string.FullName) +"." + "\n";}

        Switch mswitch;
        Boolean Selected = false;
        // Cleared so the string is rebuilt only from the switches now on screen.
        this.PERMISSION="";
        // Every user but the admin itself is checked against the admin name.
        if (this.Id != AppConstants.AdminCode && this.NAME.equals(AppConstants.AdminName))
        {
            sError += getString(R.string.NameMustNotBeAdmin);
        }

        for (Integer key : AppConstantsProf.UserPermissionMenu.keySet())
        {
            mswitch =frmView.findViewById( AppConstantsProf.UserPermissionMenu.get(key));
            // Stores the switch's view id, not the map key, with its state; two entries with view
            // ids 5 and 7 and only the first on give "5:true,7:false".
            this.PERMISSION =this.PERMISSION +(this.PERMISSION.isEmpty() ? "":",")+AppConstantsProf.UserPermissionMenu.get(key)+":"+mswitch.isChecked();
            if (mswitch.isChecked()==true){Selected = true;}
        }

        // At least one menu permission has to be switched on.
        if (Selected==false)
        {
            sError += getString(R.string.NotSet )+" "+ getString(R.string.AccessRights) +"."+"\n";
        }

        // --- Collect denied actions ---
        this.ACTION_DENIED = "";
        // Each entry has the form group:action:groupResId:actionResId; the switch is found by the
        // hash of the whole entry, matching the id given to it in onCreateView.
        for (String deniedAction : AppConstantsProf.UserPermissionActionDenied)
        {
            String[] parts = deniedAction.split(":");
            String groupName = parts[0];
            String actionName = parts[1];

            mswitch = frmView.findViewById(deniedAction.hashCode());
            if (mswitch.isChecked())
            {
                // Only checked switches are stored, without the resource ids, so a checked entry
                // "G:A:…" adds "G:A".
                ACTION_DENIED += (!this.ACTION_DENIED.isEmpty() ? "," : "") + groupName + ":" + actionName;
            }
        }




        return sError;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frmView =inflater.inflate(R.layout.edit_user, container, false);

        //NAME
        EditText mTBox =  frmView.findViewById(R.id.NAME);
        // The shared input filters apply to the name and the password alike.
        mTBox.setFilters(AppConstants.filterEditText);
        mTBox.setText(this.NAME);
        // The admin's name cannot be edited.
        mTBox.setEnabled(this.Id != AppConstants.AdminCode);

        //PASSWORD
        mTBox =  frmView.findViewById(R.id.PASSWORD);
        mTBox.setFilters(AppConstants.filterEditText);
        mTBox.setText(this.PASSWORD);


        // The resulting map is looked up by each switch's view id.
        Map<Integer, Boolean> map = DataCentre.PermisionMenuToMap(this.PERMISSION);
        LinearLayout Liner=  frmView.findViewById(R.id.Liner);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 22);

        for (Integer key : AppConstantsProf.UserPermissionMenu.keySet())
        {
            // The themed wrapper makes each new switch take SwitchCompatStyle.
            ContextThemeWrapper contextCompat = new ContextThemeWrapper(getActivity(), R.style.SwitchCompatStyle);
            Switch mSwitch = new Switch(contextCompat);
            // The map value becomes the view id, which getRequestOk uses both to find the switch
            // and as the key it writes into PERMISSION.
            mSwitch.setId(AppConstantsProf.UserPermissionMenu.get(key));
            mSwitch.setText(getResources().getString(key));
            mSwitch.setLayoutParams(lParam);
            int padding = 64;
            mSwitch.setPadding(padding,0,padding,0);

            Boolean isActive = map.get(AppConstantsProf.UserPermissionMenu.get(key));
            // An id missing from the stored string leaves the switch in its default unchecked
            // state.
            if(isActive!=null)mSwitch.setChecked(isActive);
            Liner.addView(mSwitch);  // add it
            mSwitch.setEnabled(this.Id != AppConstants.AdminCode);
        }
        // A null or empty value gives an empty array, so no denied-action switch starts checked.
        String[] arrayDenied  =(this.ACTION_DENIED != null && this.ACTION_DENIED.length() > 0 )? this.ACTION_DENIED.split(",") : new String[]{};

        // --- Denied actions ---
        LinearLayout LinerActionDenied = frmView.findViewById(R.id.LinerActionDenied);
        LinearLayout.LayoutParams lParamTips = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 22);

        for (String deniedAction : AppConstantsProf.UserPermissionActionDenied)
        {
            String[] parts   = deniedAction.split(":");
            String groupName = parts[0];
            String actionName = parts[1];

            // Resolve labels from the string resource ids stored in the entry
            int groupResId  = Integer.valueOf(parts[2]);
            int actionResId = Integer.valueOf(parts[3]);
            String groupLabel  = getResources().getString(groupResId);
            String actionLabel = getResources().getString(actionResId);

            String displayText = groupLabel + " - " + actionLabel;

            // Built from the view's own context rather than the themed wrapper used for the menu
            // switches.
            Switch tipSwitch = new Switch(frmView.getContext());
            tipSwitch.setId(deniedAction.hashCode()); // stable ID from same string
            tipSwitch.setText(displayText);
            tipSwitch.setLayoutParams(lParamTips);
            int phPadding = 64;
            tipSwitch.setPadding(phPadding, 0, phPadding, 0);

            // Restore select: groupName:actionName in store
            Boolean isChecked = false;
            // Only "group:action" is compared, since that is all getRequestOk stores.
            for (String rule : arrayDenied)
            {
                if (rule.equals(groupName + ":" + actionName)) { isChecked = true; }
            }
            tipSwitch.setChecked(isChecked);
            LinerActionDenied.addView(tipSwitch);
            // The admin's denied actions are shown but cannot be changed.
            tipSwitch.setEnabled(this.Id != AppConstants.AdminCode);
        }

        return frmView;
    }

    @Override
    public String getFragmentTag() {
        return "UserEdit";
    }
}
