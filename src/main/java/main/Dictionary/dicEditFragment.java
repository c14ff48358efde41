/*
 * Builds an edit form for one row of whichever table the caller names, using reflection to link
 * column names to private fields of the same upper-cased name. newInstance packs the row's typed
 * column values into the fragment arguments. onCreate copies those arguments into the fields.
 * onCreateView locates a layout and views whose resource names are built from the object name and
 * field names, and fills them from the fields. onSaveInstanceState reads the current view contents
 * back, and getRequestOk checks that the name view is not empty.
 */
package main.Dictionary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;

public class dicEditFragment extends FragmentExt {

    /**
     * Also serves as the fragment tag and, in lower case, as the prefix of layout and view ids;
     * for example, the name Contragent leads to layout edit_contragent and view id
     * contragent_NAME.
     */
    private String objectName = "";
    private View frmView;
    private String layoutName;
    private Integer TableId = -1;
    private String[] TableFields;
    private String[] TableFieldsType;

    /**
     * These fields are matched by exact name through getDeclaredField, so a column gets a form
     * value only if a field here has its upper-cased name. Fields with no matching column keep
     * these defaults.
     */
    private Integer ID = -1; //int
    private String NAME = ""; //txt
    private String NAME_SHORT = ""; //txt
    private String INN = ""; //txt
    private String ADDRESS = ""; //txt
    private String PHONE = ""; //txt
    private String EMAIL = ""; //txt
    private String COMMENTS = ""; //txt
    private String BARCODE = ""; //txt
    private Double PRICE = 0.00; //real
    /**
     * Each of these starts from the previous field's value, so all four begin at 0.0.
     */
    private Double SELLING_PRICE = PRICE; //real
    private Double OST = SELLING_PRICE; //real
    private Double MARKUP = OST; //real
    private String IMAGEPATH = ""; //txt
    private Integer ID_CATEGORY = 0; //int
    private String UNIT = ""; //txt
    private String ARTICLE = ""; //txt
    private String IMAGE = ""; //txt
    private String STATE = "";

    @Override
    public Integer getTableID() {
        return TableId;
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition);
    }

    @Override
    public String getFragmentTag() {
        return objectName;
    }

    @Override
    public Boolean getAct(Integer actID) {
        // For card-info layouts OK is disabled. Because the test is indexOf > 0, a layout name
        // that begins with "_card_info" would not count.
        if (actID.equals(R.id.action_ok) && layoutName.indexOf("_card_info") > 0) {
            return false;
        } else {
            return super.getAct(actID);
        }
    }

    /**
     * Table id, object name and field lists are kept in the arguments, so each instance, also one
     * restored after the process was killed, keeps its own.
     */
    public static dicEditFragment newInstance(DataContent.DataItem item, String objName, Integer TableID) {
        dicEditFragment fragment = new dicEditFragment();
        Bundle arg = new Bundle();
        arg.putString("OBJECT_NAME", objName);
        arg.putInt("TABLE_ID", TableID);
        // The name and type arrays run in parallel with each other and with item.fldData, all
        // indexed by cnt.
        String[] TableFields = DataCentre.getFields(TableID);
        String[] TableFieldsType = DataCentre.getFieldsType(TableID);
        arg.putStringArray("TABLE_FIELDS", TableFields);
        arg.putStringArray("TABLE_FIELDS_TYPE", TableFieldsType);
        for (int cnt = 0; cnt < TableFields.length; cnt++) {
            String fieldName;
            if (TableFields[cnt] == "_id") {
                fieldName = "ID";
            } else {
                fieldName = TableFields[cnt];
            }
            try {
                // Types other than these four are skipped. A value whose class does not match the
                // declared type, or a null boxed number, throws and is swallowed, so that key is
                // simply absent from the arguments.
                switch (TableFieldsType[cnt]) {
                    case "INTEGER":
                        arg.putInt(fieldName, (Integer) item.fldData.get(cnt));
                        break;
                    case "TEXT":
                        arg.putString(fieldName, (String) item.fldData.get(cnt));
                        break;
                    case "REAL":
                        arg.putDouble(fieldName, (Double) item.fldData.get(cnt));
                        break;
                    case "LONG":
                        arg.putLong(fieldName, (Long) item.fldData.get(cnt));
                        break;
                }
            } catch (Exception e) {
            }

        }
        // The row's State is stored apart from the column values and restored separately in
        // onCreate.
        arg.putString("STATE", item.State);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes instead of rebuilding
        // them from the arguments.
        setRetainInstance(true);
        // Without a valid TABLE_ID, objectName, TableId and the field arrays stay at their
        // defaults.
        if (getArguments() != null && getArguments().getInt("TABLE_ID", -1) > -1) {
            objectName = getArguments().getString("OBJECT_NAME");
            TableId = getArguments().getInt("TABLE_ID");
            TableFields = getArguments().getStringArray("TABLE_FIELDS");
            TableFieldsType = getArguments().getStringArray("TABLE_FIELDS_TYPE");
            // The check skips the assignment when there is no ID key, since getInt would otherwise
            // return 0 instead of keeping -1.
            if (getArguments().get("ID") != null) {
                ID = getArguments().getInt("ID");
            }
            // copy the arguments into the fields of the same name
            for (int cnt = 0; cnt < TableFields.length; cnt++) {
                String fieldName = "";
                Field fld;
                try {
                    if (TableFields[cnt] == "_id") {
                        fieldName = "ID";
                    } else {
                        fieldName = TableFields[cnt].toUpperCase();
                    }
                    // A column with no matching field throws NoSuchFieldException. This is caught
                    // per column, so the remaining columns are still copied. Missing keys give 0,
                    // null or 0.0 from the typed getters.
                    fld = this.getClass().getDeclaredField(fieldName);
                    switch (TableFieldsType[cnt]) {
                        case "INTEGER":
                            fld.set(this, getArguments().getInt(fieldName));
                            break;
                        case "TEXT":
                            fld.set(this, getArguments().getString(fieldName));
                            break;
                        case "REAL":
                            fld.set(this, getArguments().getDouble(fieldName));
                            break;
                        case "LONG":
                            fld.set(this, getArguments().getLong(fieldName));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (getArguments().get("STATE") != null) {
            STATE = getArguments().getString("STATE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        Field fld;
        String value = "";
        String packageName = getContext().getPackageName();
        if (TableFields != null) {
            for (int cnt = 0; cnt < TableFields.length; cnt++) {
                String fieldName = "";
                try {
                    if (TableFields[cnt] == "_id") {
                        fieldName = "ID";
                    } else {
                        fieldName = TableFields[cnt].toUpperCase();
                    }
                    fld = this.getClass().getDeclaredField(fieldName);
                    // getIdentifier returns 0 when no view has this name, so columns without a
                    // view on the form are not saved.
                    Integer ResId = frmView.getResources()
                            .getIdentifier(getFragmentTag().toLowerCase() + "_" + fieldName, "id", packageName);
                    if (ResId > 0) {
                        // The image view carries no text, so the IMAGE field itself is saved
                        // instead.
                        if (fieldName != "IMAGE") {
                            value = ((TextView) frmView.findViewById(ResId)).getText().toString();
                        } else {
                            value = IMAGE;
                        }
                        switch (TableFieldsType[cnt]) {
                            case "INTEGER":
                                saveInstanceState.putInt(fieldName, Integer.parseInt(value));
                                break;
                            case "TEXT":
                                saveInstanceState.putString(fieldName, value);
                                break;
                            case "REAL":
                                saveInstanceState.putDouble(fieldName, Double.parseDouble(value));
                                break;
                            case "LONG":
                                // LONG values come from the field, not the view, so edits to such
                                // a view are not saved here.
                                saveInstanceState.putLong(fieldName, (Long) fld.get(this));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        saveInstanceState.putInt("ID", ID);
        saveInstanceState.putString("STATE", STATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Field fld = null;
        Integer ResId = 0;
        TextView ToFoccus = null;
        String packageName = getContext().getPackageName();
        // For example, the tag "Good" selects layout good_card_info, while every other tag uses
        // edit_ plus the lower-cased tag.
        layoutName = "edit_" + getFragmentTag().toLowerCase();
        if (getFragmentTag().toLowerCase().equals("good")) {
            layoutName = getFragmentTag().toLowerCase() + "_card_info";
        }
        if (getFragmentTag().toLowerCase().equals("user")) {
            layoutName = "edit_user";
        }
        int layoutRecId = inflater.getContext().getResources().getIdentifier(layoutName, "layout", packageName);
        // When no layout with this name exists, the fragment gets no view at all.
        if (layoutRecId < 1) {
            return null;
        }
        frmView = inflater.inflate(layoutRecId, container, false);
        for (int cnt = 0; cnt < TableFields.length; cnt++) {
            String fieldName = "";
            try {
                if (TableFields[cnt] == "_id") {
                    fieldName = "ID";
                } else {
                    fieldName = TableFields[cnt].toUpperCase();
                }
                fld = this.getClass().getDeclaredField(fieldName);
                ResId = frmView.getResources()
                        .getIdentifier(getFragmentTag().toLowerCase() + "_" + fieldName, "id", packageName);
                if (ResId > 0) {
                    // The NAME view receives input filters here and takes focus once all fields
                    // are filled.
                    if (fieldName.equals("NAME")) {
                        ToFoccus = frmView.findViewById(ResId);
                        ToFoccus.setFilters(AppConstants.filterEditText);
                    }
                    switch (fieldName) {
                        // A stored file name is loaded with Picasso from HolderImagePath; an empty
                        // or null name shows the ic_cancel icon instead.
                        case "IMAGE":
                            ImageView Iv = frmView.findViewById(ResId);
                            if (IMAGE != null && !IMAGE.equals("")) {
                                DataCentre.picasso.load(new File(DataCentre.HolderImagePath + "/" + IMAGE))
                                        .into(Iv);
                            } else {
                                DataCentre.picasso.load(R.mipmap.ic_cancel)
                                        .into(Iv);
                            }
                            break;
                        default:
                            switch (TableFieldsType[cnt]) {
                                case "INTEGER":
                                case "LONG":
                                    ((NumberEditText) frmView.findViewById(ResId)).setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                                    TextView Edt1 = frmView.findViewById(ResId);
                                    Edt1.setText(fld.get(this).toString());
                                    Edt1.setFilters(AppConstants.filterEditText);
                                    break;
                                case "TEXT":
                                    TextView Edt2 = frmView.findViewById(ResId);
                                    Edt2.setText(fld.get(this).toString());
                                    Edt2.setFilters(AppConstants.filterEditText);
                                    break;
                                case "REAL":
                                    ((NumberEditText) frmView.findViewById(ResId)).setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    ((TextView) frmView.findViewById(ResId))
                                            .setText(AppConstants.frmDecimal.format(fld.get(this)));
                                    break;
                            }
                            break;
                    }
                }
                // The category's name is shown in a separate <tag>_CATEGORY view by finding the
                // mCategoryData row whose column 0 equals the field and showing its column 1.
                // Objects.equals compares boxed values, so Integer 5 matches Integer 5 but not
                // Long 5.
                if (fieldName == "ID_CATEGORY") {
                    ResId = frmView.getResources()
                            .getIdentifier(getFragmentTag().toLowerCase() + "_" + "CATEGORY", "id", packageName);
                    if (fld != null && ResId > 0) {
                        for (DataContent.DataItem item : DataCentre.mCategoryData.ITEMS) {
                            try {
                                if (Objects.equals(item.fldData.get(0), fld.get(this))) {
                                    ((TextView) frmView.findViewById(ResId)).setText(item.fldData.get(1).toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ToFoccus != null) {
            ToFoccus.requestFocus();
        }
        return frmView;
    }

    @Override
    public String getRequestOk() {
        // An empty NAME gives a "not filled" message ending in a newline, and any other text gives
        // "", which the caller takes as valid. The layout must contain a <tag>_NAME view.
        Integer ResId = frmView.getResources()
                .getIdentifier(getFragmentTag().toLowerCase() + "_" + "NAME", "id", getContext().getPackageName());
        EditText NameText = frmView.findViewById(ResId);
        return (NameText.getText().toString().length() == 0) ? getString(R.string.NotFill) + " " + getString(R.string.FullName) + "\n" : "";
    }
}
