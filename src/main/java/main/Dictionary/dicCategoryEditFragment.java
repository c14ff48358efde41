/*
 * Edits one category record. newInstance packs a list row's fields into the fragment arguments,
 * onCreate copies them into fields, and onCreateView fills the name, article and markup inputs and
 * the picture preview. The picture is handled through a working file named tmp.dbim in
 * DataCentre.HolderImagePath. That file is written by the colour buttons or by the gallery and
 * camera results, or it is copied from the stored picture. SaveEditFrameGetData deletes the old
 * stored file, renames the working file to a time-stamped name and writes every value into the
 * caller's bundle through onSaveInstanceState. The methods that read the inputs go through
 * frmView, so they need onCreateView to have run first.
 */
package main.Dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;

//========================================================================================================================//
//------------------------------------------------------------------------------------------------------------------------//
public class dicCategoryEditFragment extends FragmentExt {
    //========================================================================================================================//
    private Integer IdCategory = 0;       //ID - Ключ
    private String NAME = "";             //Наименование
    /**
     * File name of the stored picture inside DataCentre.HolderImagePath. An empty value means the
     * category has no picture, and the delete button sets it to empty.
     */
    private String IMAGE = "";             //Картинка
    private String STATE = "";             //Инф. статус
    private String ARTICLE = "";
    /**
     * Set to zero when the markup input is blank or cannot be parsed. A value of zero or less
     * leaves the input empty on screen.
     */
    private Double MARKUP = 0D;            //Наценка

    private ImageView ivCategoryImage = null;
    /**
     * Set in onCreateView. onSaveInstanceState, getRequestOk and ReCalcForCategory find their
     * inputs through this view.
     */
    private View frmView;

    public Integer getTableID() {
        return AppConstants.tidCATEGORY;
    }

    //--------------------------------------------------------------------------------------------------------------------//
    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition);
    }

    //---------------------------------------------------------------------------------------------------------------------//
    public static dicCategoryEditFragment newInstance(DataContent.DataItem mItem) {
        // The row's fldData must hold the id, name, picture name, article and markup at indexes 0
        // to 4, with exactly these types. The id and the markup must be non-null, because putInt
        // and putDouble unbox them.
        dicCategoryEditFragment fragment = new dicCategoryEditFragment();
        Bundle args = new Bundle();
        args.putInt("ID", (Integer) mItem.fldData.get(0));
        args.putString("NAME", (String) mItem.fldData.get(1));
        args.putString("IMAGE", (String) mItem.fldData.get(2));
        args.putString("ARTICLE", (String) mItem.fldData.get(3));
        args.putDouble("MARKUP", (Double) mItem.fldData.get(4));
        args.putString("STATE", mItem.State);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the field values, while the host activity is recreated
        // on a configuration change.
        setRetainInstance(true);
        if (getArguments() != null) {
            IdCategory = getArguments().getInt("ID");
            NAME = getArguments().getString("NAME");
            IMAGE = getArguments().getString("IMAGE");
            STATE = getArguments().getString("STATE");
            // newInstance puts no working file name, so this is null for a new form and
            // onCreateView then starts from the stored picture.
            currentImageFile = getArguments().getString("CURRENT_IMAGE_FILE");
            ARTICLE = getArguments().getString("ARTICLE");
            MARKUP = getArguments().getDouble("MARKUP");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Наименование
        EditText eName = frmView.findViewById(R.id.FullName);
        // The fields are refreshed from the inputs first, so the bundle holds what the user typed
        // rather than the values from the arguments.
        NAME = eName.getText().toString();
        //Артикул
        EditText eArticle = frmView.findViewById(R.id.Article);
        ARTICLE = eArticle.getText().toString();

        outState.putInt("ID", IdCategory);
        outState.putString("NAME", NAME);
        outState.putString("IMAGE", IMAGE);
        outState.putString("STATE", STATE);
        // Stored as it is: null after a restore means no working file yet, and the saved image is
        // copied again.
        outState.putString("CURRENT_IMAGE_FILE", currentImageFile);
        outState.putString("ARTICLE", ARTICLE);
        EditText eMarkUp = frmView.findViewById(R.id.MarkUp);
        try {
            // If the text does not parse, for example when it is empty, MARKUP is zero.
            MARKUP = Double.parseDouble(eMarkUp.getText().toString());
        } catch (Exception e) {
            MARKUP = 0D;
        }
        outState.putDouble("MARKUP", MARKUP);
    }
    //---------------------------------------------------------------------------------------------------------------------//

    public String getRequestOk() {
        // An empty result means the form can be saved. Each missing required value adds one
        // message line.
        String result = "";

        EditText eName = frmView.findViewById(R.id.FullName);
        NAME = eName.getText().toString();
        // The check also copies the current name into NAME.
        if (NAME.length() == 0) result += getString(R.string.NotFill) + " " + getString(R.string.FullName) + "\n";

        return result;
    }

    public String getFragmentTag() {
        return "CategoryEdit";
    }
    //---------------------------------------------------------------------------------------------------------------------//

    //---------------------------------------------------------------------------------------------------------------------//
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        frmView = inflater.inflate(R.layout.edit_category, container, false);

        //Наименование
        EditText eName = frmView.findViewById(R.id.FullName);
        eName.setText(NAME);
        eName.setFilters(AppConstants.filterEditText);

        ivCategoryImage = frmView.findViewById(R.id.ivCategoryImage);

        //Артикул
        EditText eArticle = frmView.findViewById(R.id.Article);
        eArticle.setText(ARTICLE);
        eArticle.setFilters(AppConstants.filterEditText);

        //Наценка
        NumberEditText eMarkUp = frmView.findViewById(R.id.MarkUp);
        // Without the signed flag the keyboard offers digits and a decimal point, but no minus
        // sign.
        eMarkUp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (MARKUP > 0) eMarkUp.setText(AppConstants.frmDecimal.format(MARKUP));
        Button bMarkUp = frmView.findViewById(R.id.bMarkUp);
        // The markup is applied to the category at once through DataCentre, separately from the
        // form save.
        bMarkUp.setOnClickListener(view -> ReCalcForCategory());

        // Each colour button's own image becomes the category picture when it is tapped.
        Integer[] imListImagesBButton = new Integer[]{R.id.bBlue, R.id.bBrown, R.id.bGreen, R.id.bGrey, R.id.bIndigo, R.id.bOrange, R.id.bPurple, R.id.bRed, R.id.bYellow, R.id.bPink};
        for (Integer i : imListImagesBButton) {
            ImageButton iB = frmView.findViewById(i);
            iB.setOnClickListener(view -> {
                try {
                    // This works only for buttons whose drawable is a BitmapDrawable. Any failure,
                    // including this cast, is dropped and the preview stays unchanged.
                    BitmapDrawable bd = (BitmapDrawable) ((ImageButton) view).getDrawable();
                    Bitmap bmp = bd.getBitmap();

                    // Every image source writes to this one working name, so each new pick
                    // overwrites the previous one.
                    currentImageFile = "tmp.dbim";
                    OutputStream fOut = new FileOutputStream(DataCentre.HolderImagePath + "/" + currentImageFile);
                    // PNG is lossless, so Android ignores the quality value 85 here.
                    bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    // The preview is read back from the written file, so it shows the same image
                    // that will be saved.
                    ivCategoryImage.setImageDrawable(Drawable.createFromPath(DataCentre.HolderImagePath + "/" + currentImageFile));
                } catch (Exception e) {
                }
            });
        }

        ImageButton bGallery = frmView.findViewById(R.id.bGallery);
        // The picked picture comes back through onActivityResult under GALLERY_REQUEST.
        bGallery.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, AppConstants.GALLERY_REQUEST);
        });

        ImageButton bCamera = frmView.findViewById(R.id.bCamera);
        // The photo comes back through onActivityResult under CAMERA_RESULT.
        bCamera.setOnClickListener(view -> {
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera_intent, AppConstants.CAMERA_RESULT);
        });

        // After recreation the saved working name is used, and it may be null if none had been
        // set.
        if (savedInstanceState != null)
            currentImageFile = savedInstanceState.getString("CURRENT_IMAGE_FILE");
        if (currentImageFile == null) {
            if (!IMAGE.isEmpty()) {
                // Editing starts on a copy, so the stored file is left alone until
                // SaveEditFrameGetData runs.
                currentImageFile = "tmp.dbim";
                copyFile(IMAGE, currentImageFile);
            }
        }
        // The preview is drawn from the working file only when a stored picture name is set.
        if (!IMAGE.isEmpty()) {
            ivCategoryImage.setImageDrawable(Drawable.createFromPath(DataCentre.HolderImagePath + "/" + currentImageFile));
        }

        eName.requestFocus();

        ImageView imgDel = frmView.findViewById(R.id.ImgDel);
        imgDel.setOnClickListener(view -> {
            // The stored file is deleted only when the form is saved, so cancelling the edit keeps
            // the picture.
            ivCategoryImage.setImageBitmap(null);
            IMAGE = "";
            // With no working file set, SaveEditFrameGetData deletes the stored file and renames
            // nothing, so the cleared IMAGE is saved as it is.
            currentImageFile = null;
        });

        return frmView;
    }

    //---------------------------------------------------------------------------------------------------------------------//
    private void ReCalcForCategory() {
        EditText eMarkUp = frmView.findViewById(R.id.MarkUp);
        try {
            // If the text does not parse, for example when it is empty, a zero markup is applied.
            MARKUP = Double.parseDouble(eMarkUp.getText().toString());
        } catch (Exception e) {
            MARKUP = 0D;
        }

        // An empty result counts as success and shows the done message. Any other text is shown as
        // the error.
        String result = DataCentre.ReCalcForCategory(IdCategory, MARKUP);
        Toast toast = android.widget.Toast.makeText(getContext(), (result.isEmpty() ? getString(R.string.Complite) : result), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case AppConstants.CAMERA_RESULT: // камера
                    // With no output file given, the camera returns only a small thumbnail bitmap
                    // in the data extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    break;
                case AppConstants.GALLERY_REQUEST: // галерея
                    try {
                        // The gallery returns a content URI. A read error is printed and leaves
                        // bitmap null, so nothing changes.
                        InputStream stream = getContext().getContentResolver().openInputStream(data.getData());
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            if (bitmap != null) {
                // Any image wider than 640 px is scaled to 640 px wide, keeping its shape; for
                // example, 1920x1080 becomes 640x360.
                if (bitmap.getWidth() > 640)
                    bitmap = Bitmap.createScaledBitmap(bitmap, 640, bitmap.getHeight() * 640 / bitmap.getWidth(), false);

                // The scaled bitmap is shown first. The view and the working name are then passed
                // to SavePicture, and the name it returns becomes the working file.
                ivCategoryImage.setImageBitmap(bitmap);
                if (ivCategoryImage.getDrawable() != null)
                    currentImageFile = SavePicture(ivCategoryImage, "tmp.dbim");
            }
        }
    }
    //---------------------------------------------------------------------------------------------------------------------//

    //---------------------------------------------------------------------------------------------------------------------//
    //Действие после редактирования на фрагменте редактирования
    public void SaveEditFrameGetData(Bundle outState) {
        // The stored file goes once the picture is replaced or removed.
        String stored = getArguments().getString("IMAGE", "");
        // The original name is taken from the arguments because the IMAGE field may already be
        // cleared. onCreateView also makes a working copy when the picture is left unchanged. So
        // any save that has a picture replaces the stored file with a freshly named copy.
        if (!stored.isEmpty() && (currentImageFile != null || IMAGE.isEmpty()))
            new File(DataCentre.HolderImagePath, stored).delete();

        if (currentImageFile != null) {
            try {
                // The new name is the save time to the second followed by .dbim, so names differ
                // only between saves made in different seconds.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
                IMAGE = timeStamp + ".dbim";

                new File(DataCentre.HolderImagePath, currentImageFile).renameTo(new File(DataCentre.HolderImagePath, IMAGE));
                // This runs after IMAGE is set, so the bundle carries the new name.
                onSaveInstanceState(outState);
            } catch (Exception e) {
            }
        }

        // Runs whether or not a working file exists, so a cleared or unchanged picture is written
        // into the bundle too. After a rename the same keys are written a second time.
        onSaveInstanceState(outState);
    }
}
//========================================================================================================================//
