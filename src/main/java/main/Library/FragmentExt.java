/*
 * Base fragment for screens hosted by an activity that implements onSetMenuActionListener.
 * onAttach stores that activity as the listener and onDetach drops it. Building the options menu
 * notifies the listener and then calls the UpdateFragment hook. The other public getters return
 * fixed defaults that subclasses can override. Helpers save an ImageView's bitmap as a JPEG and
 * copy files inside DataCentre.HolderImagePath, flip the sort direction in OrderString, and turn
 * dp into pixels.
 */
package main.Library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import main.DataCentre;
import main.R;

public abstract class FragmentExt extends Fragment {

    protected onSetMenuActionListener mMenuListener;
    protected String currentImageFile = null;
    protected String FilterString = "";
    protected String OrderString = "";

    public FragmentExt setContent(DataContent dataContent) {
        return null;
    }

    /**
     * In the base class only the OK menu id and actBACK count as accepted actions; every other id
     * gives false.
     */
    public Boolean getAct(Integer Action) {
        if (Action.equals(R.id.action_ok))
            return true;
        // The back action (actBACK) is accepted as well as the OK menu id.
        if (Action.equals(AppConstants.actBACK))
            return true;

        return false;
    }

    public void setFilter(String FilterString) {
    }

    public Boolean getFabVisible() {
        return true;
    }

    public String getFragmentTag() {
        return "";
    }

    /**
     * The base class answers -1 and subclasses can override it.
     */
    public Integer getTableID() {
        return -1;
    }

    public int getFabResuorce() {
        return R.mipmap.ic_plus;
    }

    public String getTitleActionBar() {
        return "";
    }

    public String getRequestOk() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so neither the listener
        // nor UpdateFragment would run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Null after onDetach, so the call is skipped once the fragment has left its activity.
        if (mMenuListener != null)
            mMenuListener.onSetMenuActionListener();

        UpdateFragment();
    }

    public Boolean isMenuListener() {
        return mMenuListener != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onSetMenuActionListener) {
            // Attaching to any other context throws, so every host activity must implement the
            // interface.
            mMenuListener = (onSetMenuActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMenuListener = null;
    }

    public void UpdateFragment() {
    }

    public void SaveEditFrameGetData(Bundle bundle) {
        // Writes this fragment's saved state straight into the given bundle by calling
        // onSaveInstanceState directly.
        onSaveInstanceState(bundle);
    }

    protected String SavePicture(ImageView Picture, String filename) {
        // --- Create new Photo
        File file = new File(DataCentre.HolderImagePath, filename);
        // try-with-resources closes the stream even when the cast or the compress call throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapDrawable drawable = (BitmapDrawable) Picture.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            // The quality comes from AppConstants.compressLevel; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.compressLevel, out);
            out.flush();

            return filename;

        } catch (Exception e) {
            // On any failure the exception message comes back instead of the filename, so a caller
            // can check success by comparing the result with the filename it passed in.
            return e.getMessage();
        }
    }

    /**
     * Copies inside the image holder folder; any failure is silently ignored and may leave a
     * partial output file. Both files are closed either way.
     */
    protected void copyFile(String InImage, String OutImage) {
        try (InputStream in = new FileInputStream(DataCentre.HolderImagePath + "/" + InImage);
             OutputStream out = new FileOutputStream(DataCentre.HolderImagePath + "/" + OutImage)) {

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, so a
            // 2500-byte file goes out as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
        } catch (Exception ignored) {
        }
    }

    public void changeViewOrder() {
        // "NAME DESC" becomes "NAME ASC" and "NAME ASC" becomes "NAME DESC"; a string with neither
        // word, such as the empty default, is left unchanged.
        OrderString = OrderString.contains("DESC") ? OrderString.replace("DESC", "ASC") :
                OrderString.replace("ASC", "DESC");
    }

    public Integer pxFromDp(float dp) {
        // Needs the fragment to be attached, since getContext() supplies the density: 16 dp at
        // density 2.0 gives 32 px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    public interface onSetMenuActionListener {
        void onSetMenuActionListener();
    }
}
