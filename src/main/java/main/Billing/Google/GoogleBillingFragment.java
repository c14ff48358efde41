/*
 * Shows the subscription list in a fragment. On attach it takes the hosting context as the
 * subscription callback and throws if the context doesn't implement it. On view creation it fills
 * a RecyclerView with the details from DataCentre when billing is initialized, and passes the
 * callback to the adapter. While resumed it locks the screen to whichever of landscape or portrait
 * it currently has, and it releases the lock on pause.
 */
package main.Billing.Google;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import main.Billing.BillingInterface;
import main.DataCentre;
import main.Library.FragmentExt;
import main.R;

public class GoogleBillingFragment extends FragmentExt {

    private RecyclerView mRecyclerView;
    private GoogleBillingAdapter mAdapter;
    private TextView mErrorTextView;
    private View mLoadingView;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView runs after onAttach, so the adapter
     * receives the host callback.
     */
    public BillingInterface.onSetSubscriptionIL mSetSubscription;

    public GoogleBillingFragment() {
    }

    @Override
    public Integer getTableID() {
        // Fixed identifier 1; getAct reports true only for this value.
        return 1;
    }

    @Override
    public Boolean getAct(Integer tableID) {
        return tableID.equals(this.getTableID());
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.Subscriptions);
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.billing_google, container, false);
        mErrorTextView = (TextView) v.findViewById(R.id.error_textview);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mLoadingView = v.findViewById(R.id.screen_wait);
        // When billing is not initialized or the layout lacks the list, the view is returned
        // without an adapter, so the list stays empty.
        if (DataCentre.isBiInitialized() && mRecyclerView != null) {
            // The wait screen wraps setup that runs synchronously, so it is shown and hidden
            // within the same call.
            setWaitScreen(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);
            mAdapter = new GoogleBillingAdapter((List) DataCentre.getListSkuDetails(), mSetSubscription);
            mRecyclerView.setAdapter(mAdapter);
            setWaitScreen(false);
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BillingInterface.onSetSubscriptionIL) {
            mSetSubscription = (BillingInterface.onSetSubscriptionIL) context;
        } else {
            // Failing during attach catches a host without the callback before any view is built.
            throw new RuntimeException(context.toString()
                    + " must implement onSetSubscriptionIL");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSetSubscription = null;
    }

    @Override
    public void onResume() {
        // Freezes the current orientation: a display 1920 wide and 1080 high locks to landscape,
        // so rotating the device while the list is open does not rotate the screen.
        getActivity().setRequestedOrientation(isLandscapeMode()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Lets the sensor choose the orientation again once the fragment leaves the foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onPause();
    }

    private Boolean isLandscapeMode(){
        try {
            return (DataCentre.mActivity.getWindowManager().getDefaultDisplay().getWidth()
                    > DataCentre.mActivity.getWindowManager().getDefaultDisplay().getHeight());
        } catch (Exception e) {
            // Falls back to portrait when DataCentre.mActivity is null or the display query
            // throws.
            return false;
        }
    }

    @Override
    public String getFragmentTag() {
        return "SelectSubscriptionFragment";
    }

    private void setWaitScreen(final Boolean set) {
        mRecyclerView.setVisibility(set ? View.GONE : View.VISIBLE);
        mLoadingView.setVisibility(set ? View.VISIBLE : View.GONE);
    }

}
