/*
 * Settings screens: headers come from R.xml.pref_headers, and each page fragment loads its own
 * XML. Summaries are bound through one shared listener that mirrors each value into its summary
 * and writes it to DataCentre, updating DataCentre's cached fields for a few keys. isValidFragment
 * admits only the listed page classes. The KKT and scales pages enable their setup button and
 * document-type switches only when the selected device differs from the entry named by
 * DataCentre's "no device" getter. The subscription, import/export and shift pages hand work to
 * the FrontActivity held in DataCentre.mActivity.
 */
package main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import main.Library.AppCompatPreferenceActivity;
import main.Library.OpenFileDialog;
import main.Library.AppConstants;

//настройки программы

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (Preference preference, Object value) -> {
        // Comparing against the current summary means the first call from
        // bindPreferenceSummaryToValue writes to storage only when the summary differs from the
        // stored value. Example: with summary "RUB" and stored "RUB" nothing is written. With
        // stored "USD" the summary becomes "USD" and "USD" is written again.
        String stringValue = value.toString();
        if (!preference.getSummary().equals(stringValue)) {
            preference.setSummary(stringValue);
            DataCentre.settingWriteString(preference.getKey(), stringValue);
            // These keys are also cached in DataCentre fields, so other screens see the change
            // without rereading settings.
            if (preference.getKey().equals("CurrencySales")) DataCentre.mCurrencySymbol = stringValue;
            if (preference.getKey().equals("TypePaymentDefault")) DataCentre.mTypePaymentDefault = stringValue;
            if (preference.getKey().equals("SelectKKT")) DataCentre.setTypeKKT(stringValue);
        }
        // Returning true lets the preference accept and keep the new value as well.
        return true;
    };

    private static Boolean isXLargeTablet(Context context) {
        // The screen size bits are masked out of screenLayout. Only extra-large layouts reach
        // SCREENLAYOUT_SIZE_XLARGE, so smaller tablets get the single-pane list.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE; }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        // findPreference returns null for a key missing from the loaded XML, so such keys are
        // skipped here.
        if (preference==null) return;
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        // The value comes from DataCentre.settingRead, not from the preference's own storage.
        // Sending it through the listener sets the summary at once.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
            DataCentre.settingRead(preference.getKey())); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    /**
     * Set up the action bar, if it is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home is handed to the base class first. If nothing handles it, up-navigation goes to
            // the parent activity.
            if (!super.onMenuItemSelected(featureId, item)) NavUtils.navigateUpFromSameTask(this);
            return true; }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home here acts as back, which takes the user to the previous page.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Headers and the page are shown side by side only on extra-large screens.
        return isXLargeTablet(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) { loadHeadersFromResource(R.xml.pref_headers, target); }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    protected boolean isValidFragment(String fragmentName) {
        // Only these class names may be loaded as header fragments. A new settings page must be
        // added here, or it will be refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || ShiftPreferenceFragment.class.getName().equals(fragmentName)
                || EntityPreferenceFragment.class.getName().equals(fragmentName)
                || CommonPreferenceFragment.class.getName().equals(fragmentName)
                || KKTPreferenceFragment.class.getName().equals(fragmentName)
                || ScalesPreferenceFragment.class.getName().equals(fragmentName)
                || ImportExportPreferenceFragment.class.getName().equals(fragmentName)
                || SubscriptionsPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Base for all pages: home starts a new SettingsActivity, which opens the header list, instead
     * of going back through the stack.
     */
    public static class PreferenceFragmentExt extends PreferenceFragment {
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true; }
            return super.onOptionsItemSelected(item); }
    }

    public static class CommonPreferenceFragment extends PreferenceFragmentExt {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_common);
            // Options-menu callbacks are enabled so that home reaches
            // PreferenceFragmentExt.onOptionsItemSelected.
            setHasOptionsMenu(true);
            bindPreferenceSummaryToValue(findPreference("CurrencySales"));
            bindPreferenceSummaryToValue(findPreference("TypePaymentDefault"));
        }
    }

    public static class SubscriptionsPreferenceFragment extends PreferenceFragmentExt {
        private Activity mActivity=null;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_subscription);
            setHasOptionsMenu(true);
            // The host activity is kept so that later click listeners can pass it to FrontActivity
            // methods.
            mActivity=getActivity();
            Preference preference = findPreference("subscription");
            bindPreferenceSummaryToValue(preference);
            if(preference!=null&&DataCentre.mActivity!=null) {
                // The summary shows the purchase state in place of the bound value. Clicking
                // returns the main activity to its base frame, and returning false leaves normal
                // click handling on.
                preference.setSummary(getString(R.string.Subscription_pay_state_Info) + ": " + (DataCentre.biIsSubscribe()?getString(R.string.Subscription_already_purchased):getString(R.string.Subscription_already_not_purchased)));
                preference.setOnPreferenceClickListener((preferenceClicked) -> {
                    ((FrontActivity)DataCentre.mActivity).returnBaseFrame(mActivity);
                    return false;
                });
            }
        }
    }

    public static class ImportExportPreferenceFragment extends PreferenceFragmentExt {
        Preference ImportFile=null;
        Preference ExportPath=null;

        private Activity mActivity=null;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_import_export);
            setHasOptionsMenu(true);
            mActivity=getActivity();

            bindPreferenceSummaryToValue(findPreference("ImportExportCharSeparator"));

            ImportFile = getPreferenceManager().findPreference("ImportFile");
            bindPreferenceSummaryToValue(ImportFile);
            if(ImportFile!=null) {
                // The summary is set straight from the stored setting, replacing whatever the bind
                // step produced.
                ImportFile.setSummary(DataCentre.settingRead("ImportFile").toString());
                ImportFile.setOnPreferenceClickListener((preferenceClicked) -> {
                    // A confirmation comes first because import destroys current data. OK opens a
                    // file picker limited to names ending in ".zip". The chosen file goes to
                    // ImportStart, and the summary is then reread from the stored ImportFile
                    // setting.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.DateWillBeDestroy)
                            .setPositiveButton(R.string.OK, (dialog, id) -> {
                                    new OpenFileDialog(mActivity).setFilter(".*\\.zip").setOpenDialogListener((String fileName) ->
                                    {   ((FrontActivity)DataCentre.mActivity).ImportStart(mActivity,fileName);
                                        ImportFile.setSummary(DataCentre.settingRead("ImportFile").toString()); }).show(); })
                            .setNegativeButton(R.string.Cancel, (dialog, id) -> {});
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                });
            }

            ExportPath = getPreferenceManager().findPreference("ExportPath");
            bindPreferenceSummaryToValue(findPreference("ExportPath"));
            if(ExportPath!=null) {
                ExportPath.setSummary(DataCentre.settingRead("ExportPath").toString());
                ExportPath.setOnPreferenceClickListener((preferenceClicked) -> {
                    // The chosen path goes to ExportStart, and the summary is then reread from the
                    // stored ExportPath setting.
                    new OpenFileDialog(mActivity).setFilter(".").setOpenDialogListener((String fileName) -> {
                        ((FrontActivity)DataCentre.mActivity).ExportStart(mActivity,fileName);
                        ExportPath.setSummary(DataCentre.settingRead("ExportPath").toString()); }).show();
                    return true;
                });
            }
        }

    }

    public static class EntityPreferenceFragment extends PreferenceFragmentExt {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_entity);
            setHasOptionsMenu(true);
            bindPreferenceSummaryToValue(findPreference("ORG_NAME"));
            bindPreferenceSummaryToValue(findPreference("ORG_INN"));
            bindPreferenceSummaryToValue(findPreference("ORG_ADDRESS"));
            bindPreferenceSummaryToValue(findPreference("ORG_PLACE"));
            bindPreferenceSummaryToValue(findPreference("emailAddress"));
            bindPreferenceSummaryToValue(findPreference("emailSMTP"));
            bindPreferenceSummaryToValue(findPreference("emailSSLPort"));
            // The password handler is attached only when the main activity is known. The password
            // is never bound to a summary, so it is not shown on screen.
            if( DataCentre.mActivity==null) return;
            Preference preference = getPreferenceManager().findPreference("emailPass");
            if(preference!=null)
            {
                preference.setOnPreferenceClickListener((preferenceClicked) -> {
                   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                   builder.setTitle(getResources().getString(R.string.email_Pass));
                   builder.setMessage(getResources().getString(R.string.email_Pass_info));
                   EditText input = new EditText(getActivity());
                   // The input is masked, and the value is stored only on OK. Cancel leaves the
                   // stored password unchanged.
                   input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                   input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                   builder.setView(input);
                   builder.setPositiveButton(getResources().getString(R.string.OK), (dialog, which) -> DataCentre.settingWriteString("emailPass", input.getText().toString()));
                   builder.setNegativeButton("Cancel", (dialog, which) -> {});
                   builder.show();
                   return true;
                });
            }
        }

    }

    public static class KKTPreferenceFragment extends PreferenceFragmentExt{
        /**
         * mActivity supplies resources and is the host passed to ShowSettingKKT.
         */
        private Activity mActivity=null;
        private Fragment thisFragment=null;

        ListPreference list=null;
        Preference btn=null;
        /**
         * Indices into AppConstants.DocTypeListS that select which document-type switches this page
         * controls. A missing switch is skipped.
         */
        Integer[] DocTypeList ={AppConstants.mcPurchase, AppConstants.mcSale, AppConstants.mcReturnSale, AppConstants.mcReturnPurchase};
        List<Preference> DocTypeListRef=new ArrayList<Preference>();
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_kkt);
            mActivity=getActivity();
            thisFragment=this;
            list = (ListPreference) findPreference("SelectKKT");
            btn= findPreference("KKTSetting");
            bindPreferenceSummaryToValue(list);
            // The setup button is bound too, so its summary shows the stored "KKTSetting" value.
            bindPreferenceSummaryToValue(btn);

            for(int i=0;i<DocTypeList.length;i++){
                SwitchPreference sp=(SwitchPreference)findPreference(AppConstants.DocTypeListS[DocTypeList[i]]);
                if(sp!=null) {
                    DocTypeListRef.add(sp);
                    // The switch shows the stored value. Every change is written back through
                    // settingWriteBoolean.
                    sp.setChecked((Boolean) DataCentre.settingRead(sp.getKey()));
                    sp.setOnPreferenceChangeListener((preferenceOnClick,newValue)->{
                        DataCentre.settingWriteBoolean(preferenceOnClick.getKey(), (Boolean) newValue);
                        return true;
                    });
                }
            }
            if (list != null) {
                if (btn!=null) {
                    // A device counts as selected when the list value differs from the resource
                    // string named by getKKTNo. Example: if the list holds that string, the button
                    // and all document switches are disabled.
                    Boolean deviceSelected=!mActivity.getResources().getString(DataCentre.getKKTNo()).equals(list.getValue());
                    btn.setEnabled(deviceSelected);
                    for( Preference preference:DocTypeListRef) preference.setEnabled(deviceSelected);
                    btn.setOnPreferenceClickListener((preference)-> {
                                    // The fragment is passed along so that the device setup screen
                                    // reports back to onActivityResult, which saves the KKT
                                    // settings.
                                    DataCentre.ShowSettingKKT(mActivity, this);
                                    return true;
                            }
                    );
                }
                // This replaces the summary-binding listener set above, so it updates the summary
                // and calls setTypeKKT itself. newValue is used because the list's own value
                // changes only after this returns true.
                list.setOnPreferenceChangeListener((preference, newValue) -> {
                    Boolean deviceSelected=!mActivity.getResources().getString(DataCentre.getKKTNo()).equals(newValue);
                    btn.setEnabled(deviceSelected);
                    for( Preference docSwitch:DocTypeListRef) docSwitch.setEnabled(deviceSelected);
                    DataCentre.setTypeKKT((String) newValue);
                    list.setSummary(newValue.toString());
                    return true;
                });
            }
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // REQUEST_SHOW_KKT_SETTINGS means the device setup screen has returned. Settings are saved
            // whatever the result code.
            if(requestCode == AppConstants.REQUEST_SHOW_KKT_SETTINGS)  DataCentre.SaveSettingKKT();
        }
    }
    /**
     * Works like the KKT page for the scales device. Its switches come from the same DocTypeListS
     * keys, so they read and write the same stored flags as the KKT page. It has no
     * onActivityResult, so nothing is saved here when ShowSettingScales returns.
     */
    public static class ScalesPreferenceFragment extends PreferenceFragmentExt{
        private Activity mActivity=null;
        private Fragment thisFragment=null;

        ListPreference list=null;
        Preference btn=null;
        /**
         * Indices into AppConstants.DocTypeListS. A switch whose key is missing from pref_scales
         * is skipped.
         */
        Integer[] DocTypeList ={AppConstants.mcPurchase, AppConstants.mcSale, AppConstants.mcReturnSale, AppConstants.mcReturnPurchase};
        List<Preference> DocTypeListRef=new ArrayList<Preference>();
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_scales);
            mActivity=getActivity();
            thisFragment=this;
            list = (ListPreference) findPreference("SelectScales");
            btn= findPreference("ScalesSetting");
            bindPreferenceSummaryToValue(list);
            bindPreferenceSummaryToValue(btn);

            for(int i=0;i<DocTypeList.length;i++){
                SwitchPreference sp=(SwitchPreference)findPreference(AppConstants.DocTypeListS[DocTypeList[i]]);
                if(sp!=null) {
                    DocTypeListRef.add(sp);
                    sp.setChecked((Boolean) DataCentre.settingRead(sp.getKey()));
                    sp.setOnPreferenceChangeListener((preferenceOnClick,newValue)->{
                        DataCentre.settingWriteBoolean(preferenceOnClick.getKey(), (Boolean) newValue);
                        return true;
                    });
                }
            }

            if (list != null) {
                if (btn!=null) {
                    // The scales "no device" entry is the resource named by getScalesNo. Any other
                    // value enables the button and switches.
                    Boolean deviceSelected=!mActivity.getResources().getString(DataCentre.getScalesNo()).equals(list.getValue());
                    btn.setEnabled(deviceSelected);
                    for( Preference preference:DocTypeListRef) preference.setEnabled(deviceSelected);

                    btn.setOnPreferenceClickListener((preference)-> {
                        // The fragment is passed along with the host so the setup screen can
                        // report back to it.
                        DataCentre.ShowSettingScales(mActivity, this);
                        return true;
                        }
                    );
                }
                // This also replaces the summary listener, so summary update and setTypeScales
                // happen here, using newValue because the list's value is not yet updated.
                list.setOnPreferenceChangeListener((preference, newValue) -> {
                    Boolean deviceSelected=!mActivity.getResources().getString(DataCentre.getScalesNo()).equals(newValue);
                    btn.setEnabled(deviceSelected);
                    for( Preference docSwitch:DocTypeListRef) docSwitch.setEnabled(deviceSelected);
                    DataCentre.setTypeScales((String) newValue);
                    list.setSummary(newValue.toString());
                    return true;
                });
            }
        }
    }

    /**
     * The shift page: the shift number and cashier fields, plus a button that opens or closes the
     * session through the main activity.
     */
    public static class ShiftPreferenceFragment extends PreferenceFragmentExt {
        Preference buttonCS = null;//закрытие SHIFT
        private Activity mActivity=null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_shift);
            setHasOptionsMenu(true);
            mActivity=getActivity();
            Preference numS=findPreference("NUMBER_SHIFT");
            Preference CASHIER=findPreference("CASHIER");
            Preference CASHIER_INN=findPreference("CASHIER_INN");
            // The KKT choice is read from settings rather than from the KKT page, so this reflects
            // the last stored selection.
            String keyKKT=DataCentre.settingRead("SelectKKT").toString();

            bindPreferenceSummaryToValue(numS);
            bindPreferenceSummaryToValue(CASHIER);
            bindPreferenceSummaryToValue(CASHIER_INN);

            // The reverse of the device pages: these fields are editable only while the KKT
            // selection equals the getKKTNo entry. numS, CASHIER and CASHIER_INN are used without
            // null checks, so pref_shift must declare all three.
            numS.setEnabled(mActivity.getResources().getString(DataCentre.getKKTNo()).equals(keyKKT));
            CASHIER.setEnabled(numS.isEnabled());
            CASHIER_INN.setEnabled(numS.isEnabled());

            buttonCS = getPreferenceManager().findPreference("OpenCloseSession");
            if(buttonCS!=null&&DataCentre.mActivity!=null&&mActivity!=null) {
                 buttonCS.setOnPreferenceClickListener((preferenceClicked) -> {
                        ((FrontActivity)DataCentre.mActivity).JumpOnResume(mActivity, AppConstants.flDoChangeNumberShift);
                        return true; });
            }
        }

    }
}
