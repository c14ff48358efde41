/*
 * Edits one goods record in a form and returns its values in a Bundle. newInstance copies the
 * record's column values into the arguments by column type, onCreate copies them by reflection
 * into the upper-case instance fields of the same names, and onCreateView fills the widgets from
 * those fields. Price and markup edits recompute the selling price through setSelling, and picking
 * a category can fill the markup and the image. A camera, gallery or category image is kept in a
 * working file, tmp.dbim, under DataCentre.HolderImagePath; SaveEditFrameGetData gives it a
 * timestamp name and then writes every field back through onSaveInstanceState.
 */
package main.Dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;

/**
 * The field name and type arrays and the category list are static, so all instances share them;
 * newInstance sets the arrays and onCreateView sets the list.
 */
public class dicGoodEditFragment extends FragmentExt {

    /**
     * newInstance uses this id to get the column names and types that the reflection loops walk.
     */
    @Override
    public Integer getTableID() {
        return AppConstants.tidGOOD;
    }

    @Override
    public Boolean getFabVisible() {return false;}
    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition);
    }

    private OnFragmentInteractionListener mListener;

    private View frmView;
    private EditText FullName;
    private EditText ShortName;
    NumberEditText mPrice;
    private TextView mMarkUp;
    NumberEditText mSellingPrice;
    private TextView mUnit;
    private ImageView btnUnitMenu;
    private ImageView ivGoodImage;
    Switch misMarkingCode;
    private Spinner spS;

    /**
     * These fields are named after the table columns in upper case, with _id mapped to ID. The
     * reflection loops find them by that name, and each field's boxed type must match its column
     * type.
     */
    private String NAME     ="";
    private String NAME_SHORT     ="";
    /**
     * This is stock from DataCentre.getGoodOST for the record's id, not a table column, and it is
     * only displayed.
     */
    private Double CURRENTCOUNT =0d;
    private Double MARKUP=0d;
    private Double SELLING_PRICE =0d;
    private Double PRICE =0d;
    private String BARCODE ="";
    private String IMAGE ="";
    /**
     * -1 means no category; setCategoryMarkUp does nothing while the id is negative.
     */
    private Integer ID_CATEGORY =-1;
    private String UNIT ="";
    private String ARTICLE ="";
    private String STATE="";
    private Integer IS_MARKING_CODE =0;
    private Integer ID=-1;

    private static String[] TableFields;
    private static String[] TableFieldsType;
    private static List<List<Object>> CategoryList;
    DataContent.DataItem editItem;    // Item позиций

    /**
     * The values in item.fldData must follow the order of the column list and carry the Java type
     * of each column type, or the casts below throw. Columns of any type other than TEXT, INTEGER,
     * LONG and REAL are not copied, and value 0 is taken as the Integer record id.
     */
    public static dicGoodEditFragment newInstance(DataContent.DataItem item) {
        dicGoodEditFragment fragment = new dicGoodEditFragment();
        Bundle args = new Bundle();

        TableFields=DataCentre.getFields(fragment.getTableID());
        TableFieldsType=DataCentre.getFieldsType(fragment.getTableID());
        for(int idx=0;idx<TableFields.length;idx++) {
            // _id is stored under the key ID, the name of the matching field, so onCreate can find
            // it.
            String fld=(TableFields[idx]=="_id" ? "ID":TableFields[idx]);
            switch (TableFieldsType[idx]) {
                case "TEXT":
                    args.putString(fld, (String) item.fldData.get(idx));
                    break;
                case "INTEGER":
                    args.putInt(fld, (Integer) item.fldData.get(idx));
                    break;
                case "LONG":
                    args.putLong(fld, (Long) item.fldData.get(idx));
                    break;
                case "REAL":
                    args.putDouble(fld, (Double) item.fldData.get(idx));
                    break;
            }
        }
        // Параметры не в справочнике хранятся в полях фрагмента
        args.putDouble("CURRENTCOUNT"     ,DataCentre.getGoodOST((Integer) item.fldData.get(0)));
        args.putString("STATE"     ,item.State);
        fragment.setArguments(args);
        fragment.editItem=item;
        return fragment;
    }

    public dicGoodEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IMAGE is cleared first, so an instance created without arguments starts with no image.
        IMAGE="";
        // The retained instance keeps its fields, including the working image name, when the
        // activity is recreated after a configuration change.
        setRetainInstance(true);
        // TableFields is static and is set only in newInstance; if it is null, all fields keep
        // their defaults.
        if (getArguments() != null && TableFields!=null) {
            ID=getArguments().getInt("ID");
            // установить значения полей экземпляра
            String fldName="";
            for(int idx=0;idx<TableFields.length;idx++) {
                try {
                    Field fld=null;
                    fldName=(TableFields[idx]=="_id" ? "ID":TableFields[idx].toUpperCase());
                    // getDeclaredField searches only the fields declared in this class and throws
                    // NoSuchFieldException for a column with no field; the catch below skips that
                    // column.
                    fld=this.getClass().getDeclaredField(fldName);
                    if(fld!=null){
                        switch (TableFieldsType[idx]) {
                            case "TEXT":
                                fld.set(this, getArguments().getString(fldName));
                                break;
                            case "INTEGER":
                                fld.set(this, getArguments().getInt(fldName));
                                break;
                            case "LONG":
                                fld.set(this, getArguments().getLong(fldName));
                                break;
                            case "REAL":
                                fld.set(this, getArguments().getDouble(fldName));
                                break;
                            case "DATETIME":
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs before any view exists, so only SELLING_PRICE changes. If both price and
            // markup are positive, the stored selling price is replaced by the computed one.
            setSelling();
            // newInstance puts no CURRENT_IMAGE_FILE, so it is null for a fresh edit; onCreateView
            // then copies the stored image into the working file.
            currentImageFile=getArguments().getString("CURRENT_IMAGE_FILE");
            STATE=getArguments().getString("STATE");
            // Параметры не в справочнике хранятся в полях фрагмента
            CURRENTCOUNT=getArguments().getDouble("CURRENTCOUNT");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle oState) {
        super.onSaveInstanceState(oState);

        NAME=((EditText)frmView.findViewById(R.id.FullName)).getText().toString();
        NAME_SHORT=((EditText)frmView.findViewById(R.id.ShortName)).getText().toString();
        try {
            // Empty or non-numeric text gives 0.
            SELLING_PRICE =Double.parseDouble(mSellingPrice.getText().toString());
        } catch (Exception e) {
            SELLING_PRICE =0d;
        }
        try {
            MARKUP =Double.parseDouble(mMarkUp.getText().toString());
        } catch (Exception e) {
            MARKUP =0d;
        }
        ARTICLE=((EditText)frmView.findViewById(R.id.Article)).getText().toString();
        BARCODE=((EditText)frmView.findViewById(R.id.BarCode)).getText().toString();
        UNIT=((EditText)frmView.findViewById(R.id.Unit)).getText().toString();
        IS_MARKING_CODE=(misMarkingCode.isChecked()?1:0);

        // With price 100 and markup 25 this sets 100 + 100/100*25 = 125, replacing a selling price
        // the user typed.
        setSelling();
        String fldName;

        // This writes each column's field under its upper-case name, which is the same key shape
        // onCreate reads.
        if(TableFields!=null) {
            for(int idx=0;idx<TableFields.length;idx++) {
                try {
                    Field fld=null;
                    fldName=(TableFields[idx]=="_id" ? "ID":TableFields[idx].toUpperCase());
                    fld=this.getClass().getDeclaredField(fldName);
                    if(fld!=null) {
                        switch (TableFieldsType[idx]) {
                            case "REAL":
                                oState.putDouble(fldName, (Double) fld.get(this));
                                break;
                            case "TEXT":
                                oState.putString(fldName, (String) fld.get(this));
                                break;
                            case "INTEGER":
                                oState.putInt(fldName, (Integer) fld.get(this));
                                break;
                            case "LONG":
                                oState.putLong(fldName, (Long) fld.get(this));
                                break;
                            case "DATETIME":
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Параметры не в справочнике хранятся в полях фрагмента
        oState.putString("STATE",STATE);
        oState.putString("CURRENT_IMAGE_FILE",currentImageFile);
    }
    @Override
    public String getRequestOk(){
        String res="";
        if(ShortName.getText().toString().equals("")) ShortName.setText(FullName.getText()); // Если нет короткого названия
        try {
            PRICE =Double.valueOf(mPrice.getText().toString());
        } catch (Exception e) {
            PRICE =0d;
        }
        setSelling();

        NAME=((EditText)frmView.findViewById(R.id.FullName)).getText().toString();
        NAME_SHORT=((EditText)frmView.findViewById(R.id.ShortName)).getText().toString();
        if(NAME.length()==0){res+=getString(R.string.NotFill)+" "+getString(R.string.FullName)+"\n";}
        if(NAME_SHORT.length()==0){res+=getString(R.string.NotFill)+" "+getString(R.string.ShortName)+"\n";}

        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All widget values come from the fields that onCreate or earlier edits filled.
        frmView=inflater.inflate(R.layout.edit_good, container, false);

        FullName=frmView.findViewById(R.id.FullName);
        FullName.setText(NAME);
        // The listener fires when focus is gained and when it is lost, and each time fills an
        // empty short name from the full name.
        FullName.setOnFocusChangeListener((v, hasFocus) -> {
            if(ShortName.getText().toString().equals("")) ShortName.setText(FullName.getText());
        });
        FullName.setFilters(AppConstants.filterEditText);

        ShortName=frmView.findViewById(R.id.ShortName);
        ShortName.setText(NAME_SHORT);
        ShortName.setFilters(AppConstants.filterEditText);

        // Any formatting failure leaves the stock field blank.
        try {
            ((TextView) frmView.findViewById(R.id.CurrentCount)).setText(AppConstants.frmDecimal.format(CURRENTCOUNT));
        } catch (Exception e) {
        }

        mPrice=frmView.findViewById(R.id.Price);
        mPrice.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_CLASS_NUMBER);
        try {
            // A zero or negative price leaves the field empty instead of showing 0.
            if (PRICE >0) {mPrice.setText(AppConstants.frmDecimal.format(PRICE)); }
        } catch (Exception e) {
        }

        try {
            mMarkUp =frmView.findViewById(R.id.MarkUp);
            // The markup field takes whole numbers only, because no decimal flag is set.
            mMarkUp.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (MARKUP >0) {mMarkUp.setText(AppConstants.frmDecimal.format(MARKUP)); }
        } catch (Exception e) {
        }

        mSellingPrice =frmView.findViewById(R.id.SellingPrice);
        mSellingPrice.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_CLASS_NUMBER);
        // Without a positive selling price, the purchase price is shown as the selling price.
        if(!(SELLING_PRICE >0)) SELLING_PRICE = PRICE;
        try {
            if (SELLING_PRICE >0) {mSellingPrice.setText(AppConstants.frmDecimal.format(SELLING_PRICE)); }
        } catch (Exception e) {
        }
        // The price is parsed again on every focus change and on the editor action. setSelling
        // changes nothing unless price and markup are both positive, so clearing the markup keeps
        // the last selling price.
        mPrice.setOnFocusChangeListener((v, hasFocus) -> {
            PRICE=setDoubleTextView(mPrice);
            setSelling();
        });
        mPrice.setOnEditorActionListener((v, actionId, event) -> {
            PRICE=setDoubleTextView(mPrice);
            setSelling();
            return false;
        });
        // The markup listeners work the same way as the price listeners, so the selling price
        // follows the markup.
        mMarkUp.setOnFocusChangeListener((v, hasFocus) -> {
            MARKUP=setDoubleTextView(mMarkUp);
            setSelling();
        });
        mMarkUp.setOnEditorActionListener((v, actionId, event) -> {
            MARKUP=setDoubleTextView(mMarkUp);
            setSelling();
            return false;
        });

        EditText mEditText=frmView.findViewById(R.id.Article);
        mEditText.setText(ARTICLE);
        mEditText.setFilters(AppConstants.filterEditText);

        mEditText=frmView.findViewById(R.id.BarCode);
        mEditText.setText(BARCODE);
        mEditText.setFilters(AppConstants.filterEditText);

        ivGoodImage=frmView.findViewById(R.id.ivGoodImage);

        try {
            // In this file each category record holds the id at index 0, the label at 1, an image
            // file name at 2 and a Double markup at 3. The labels are added in list order, so a
            // spinner position is also an index into CategoryList.
            CategoryList=DataCentre.getCategoryListWith(getString(R.string.NoCategory));
            List<String> labels = new ArrayList<>(); // labels for Spinner
            for(List<Object> record: CategoryList){
                labels.add(record.get(1).toString());
            }
            // setting up spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_item, labels);
            spS = frmView.findViewById(R.id.category_list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spS.setAdapter(adapter);
                /*====== choosing current category ========*/
            for(Integer i=0;i<spS.getCount();i++){
                // The category id is in record index 0 (the item id of an ArrayAdapter is only the position).
                if(Integer.valueOf(CategoryList.get(i).get(0).toString()).equals(ID_CATEGORY)){
                    spS.setSelection(i);
                    break;
                }
            }
            spS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a category stores its id and may fill the markup from it.
                    ID_CATEGORY =Integer.valueOf(CategoryList.get(position).get(0).toString());
                    setCategoryMarkUp();
                }
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }catch (Exception ignored){}
        mUnit=frmView.findViewById(R.id.Unit);
        mUnit.setText(UNIT);
        mUnit.setFilters(AppConstants.filterEditText);
        btnUnitMenu=frmView.findViewById(R.id.UnitMenu);
        // The popup lists the names from R.array.UnitsName; the chosen name replaces both UNIT and
        // the field text.
        btnUnitMenu.setOnClickListener(view -> {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(DataCentre.mActivity, btnUnitMenu);
            String[] MenuItems=getResources().getStringArray(R.array.UnitsName);
            for(String Item:MenuItems) popup.getMenu().add(Item);
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {
                UNIT=item.getTitle().toString();
                mUnit.setText(UNIT);
                return false;
            });
            popup.show();//showing popup menu
        });

        // выбор изображения из внешнего источника
        frmView.findViewById(R.id.bCategory).setOnClickListener(v -> {
            setImageByCategory();
        });
        frmView.findViewById(R.id.bGallery).setOnClickListener(v -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, AppConstants.GALLERY_REQUEST);
        });
        frmView.findViewById(R.id.bCamera).setOnClickListener(v -> {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePicture, AppConstants.CAMERA_RESULT);
        });

        // if image already loaded
        if(savedInstanceState !=null){currentImageFile= savedInstanceState.getString("CURRENT_IMAGE_FILE");}
        // if loaded image from optional data image file, copy it to temp 'current file'
        if(currentImageFile==null && !IMAGE.isEmpty()) {
            currentImageFile="tmp.dbim";
            copyFile(IMAGE,currentImageFile);
        }
        if(!IMAGE.isEmpty()) ivGoodImage.setImageDrawable(Drawable.createFromPath(DataCentre.HolderImagePath+"/" + currentImageFile));

        // SCAN
        frmView.findViewById(R.id.bBarCodeScan).setOnClickListener(view -> { DataCentre.StartScanCode(""); });
        // remove image at image holder
        // The stored image file is deleted only when the edit is saved (SaveEditFrameGetData), so
        // cancelling the edit keeps it.
        frmView.findViewById(R.id.ImgDel).setOnClickListener(view -> {
                // A null working file together with an empty IMAGE makes SaveEditFrameGetData
                // delete the stored file and save no image.
                ivGoodImage.setImageBitmap(null);
                IMAGE="";
                currentImageFile=null;
            }
        );

        misMarkingCode=frmView.findViewById(R.id.isMarkingCode);
        misMarkingCode.setChecked(IS_MARKING_CODE==1);

        FullName.requestFocus();

        return frmView;
    }
    /**
     * Returns 0 for empty text or text Double.valueOf rejects, such as "1,5".
     */
    private Double setDoubleTextView(TextView mText){
        Double res;
        try {
            res=Double.valueOf(mText.getText().toString());
        } catch (Exception e) {
            res=0d;
        }
        return res;
    }
    /**
     * Fills the markup only when a category is chosen and no positive markup is entered. It uses
     * the first record with the same id and a positive markup, for example 30 for the chosen
     * category. It does not call setSelling, so the selling price changes on the next price or
     * markup event or on save.
     */
    private void setCategoryMarkUp() {
        MARKUP=setDoubleTextView(mMarkUp);
        if(ID_CATEGORY>=0 && !(MARKUP >0)) {
            if(spS.getAdapter()!=null){
                for(List<Object> CatRec:CategoryList){
                    if(CatRec.size()>0 && Integer.valueOf(CatRec.get(0).toString()).equals(ID_CATEGORY)) {
                        if((Double) CatRec.get(3)>0){
                            mMarkUp.setText(AppConstants.frmDecimal.format(MARKUP =(Double) CatRec.get(3)));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: price 80 and markup 50 give 80 + 80/100*50 = 120. If either value is zero or less,
     * SELLING_PRICE stays as it is; the widget is updated only after onCreateView has run.
     */
    private void setSelling(){
        if(PRICE >0 && MARKUP >0 && AppConstants.frmDecimal!=null){
            SELLING_PRICE = PRICE + PRICE/100*MARKUP;if(mSellingPrice!=null)mSellingPrice.setText(AppConstants.frmDecimal.format(SELLING_PRICE));}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == IntentIntegrator.REQUEST_CODE) {
                // We have scan
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanningResult != null && scanningResult.getContents() != null) {
                    EditText mEditText=frmView.findViewById(R.id.BarCode);
                    mEditText.setText(scanningResult.getContents());
                    mEditText.requestFocus();
                }
            } else {
                Bitmap bitmap=null;
                switch(requestCode) {
                    case AppConstants.CAMERA_RESULT: // => when returned image from camera
                        // Without an output location, the camera returns only a small bitmap in
                        // the "data" extra.
                        bitmap = (Bitmap)intent.getExtras().get("data");
                        break;
                    case AppConstants.GALLERY_REQUEST: // => When image was selected from EXTERNAL STORAGE (Gallery)
                        try {
                            final Uri imageUri = intent.getData();
                            final InputStream imageStream = getContext().getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                if(bitmap!=null) {
                    // Images wider than 640 px are scaled to 640 px wide, keeping the aspect ratio;
                    // narrower ones are kept as they are.
                    if (bitmap.getWidth() > 640) bitmap = bitmap.createScaledBitmap(bitmap, 640, bitmap.getHeight() * 640 / bitmap.getWidth(), false);
                    ivGoodImage.setImageBitmap(bitmap);
                    if(ivGoodImage.getDrawable()!=null) {
                        // The returned name becomes the working file that SaveEditFrameGetData
                        // later renames.
                        currentImageFile=SavePicture(ivGoodImage, "tmp.dbim");
                    }
                }

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void SaveEditFrameGetData(Bundle sItem){
        // A non-null currentImageFile means a new or copied image is waiting; the old stored image
        // is removed, as it is when the image was removed, and the working file takes a timestamp name.
        String stored=getArguments().getString("IMAGE", "");
        // Say the stored image is a.dbim. If a new image was picked, a.dbim is deleted and the new
        // image is renamed. If the image was removed, a.dbim is deleted and IMAGE stays empty.
        // Even an unchanged image was copied to tmp.dbim by onCreateView, so a.dbim is deleted and
        // the copy gets a new timestamp name.
        if(!stored.isEmpty() && (this.currentImageFile!=null || IMAGE.isEmpty())) new File(DataCentre.HolderImagePath ,stored).delete();
        if(this.currentImageFile!=null) {

            // The name has a resolution of one second, in the form yyyyMMdd_HHmmss.dbim.
            IMAGE=new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".dbim";
            File from      = new File(DataCentre.HolderImagePath , this.currentImageFile);
            File to        = new File(DataCentre.HolderImagePath ,IMAGE);

            from.renameTo(to);
        }
        // This writes all fields, including the new IMAGE name, into the caller's Bundle.
        this.onSaveInstanceState(sItem);
    }


    /**
     * Searches CategoryList for the first record with the current category id and a non-empty
     * image name, copies that image to tmp.dbim and shows it. IMAGE is not changed here, and any
     * error is ignored.
     */
    private void setImageByCategory() {
        try {
            if(spS!=null && spS.getAdapter()!=null){
                for(List<Object> CatRec:CategoryList){
                    if(CatRec.size()>0 && Integer.valueOf(CatRec.get(0).toString()).equals(ID_CATEGORY)) {
                        if(!CatRec.get(2).toString().isEmpty()){
                            currentImageFile="tmp.dbim";
                            copyFile(CatRec.get(2).toString(),currentImageFile);
                            ivGoodImage.setImageDrawable(Drawable.createFromPath(DataCentre.HolderImagePath+"/" + currentImageFile));
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }
    @Override
    public String getFragmentTag(){return "GoodEdit";}
}
