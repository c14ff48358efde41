/*
 * Shows a basket list for returns. It reuses BasketListFragment, forces the expand-check state on,
 * and narrows the laBtnCheck column to 12 dp after the parent view is built.
 */
package main.Docs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import main.Library.DataContent;
import main.R;

public class ReturnBasketListFragment extends BasketListFragment {
    public static ReturnBasketListFragment newInstance(DataContent basket) {
        ReturnBasketListFragment fragment = new ReturnBasketListFragment();

        Bundle args = new Bundle();
        // posI is static, since this static method assigns it, so resetting it to -1 affects every
        // instance of the class.
        posI=-1;

        fragment.mGC = basket;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=super.onCreateView(inflater, container, savedInstanceState);
        ExpandCheck=true;
        setExpandCheck();
        LinearLayout l = view.findViewById(R.id.laBtnCheck);
        LinearLayout.LayoutParams bparam = (LinearLayout.LayoutParams) l.getLayoutParams();
        bparam.width = pxFromDp(12);
        l.setLayoutParams(bparam);
        return view;
    }
}
