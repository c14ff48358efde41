/*
 * Edits one inventory line by its counted stock. The screen shows the book stock and lets the user
 * set the counted quantity by typing, with plus and minus buttons, or from scales through the host
 * activity. Values arrive from the item's field list through the arguments bundle. The line itself
 * is held in a static field so that the edited count and sum can be written back into that same
 * item when state is saved. Every change to the counted quantity ends in SetSumm, which turns it
 * back into the difference from book stock and a sum rounded to cents.
 */
package main.Docs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;
import main.Scales.scalesInterface;

public class CountEditInventoryFragment extends FragmentExt {

    private String mName = "";
    private Double mPriceSelling = 0.0;//цена реализации
    private Double mPrice = 0.0;//цена
    private Double mCount = 0.0;
    private String mUnit = "";
    private Double mSumm = 0.0;

    /**
     * mOstIn is the book stock from item field 15 and mOstOut is the counted stock the user edits;
     * mCount is kept as their difference.
     */
    private Double mOstIn = 0.0;
    private Double mOstOut = 0.0;

    private TextView tvOstOut;
    /**
     * Shared by every instance: newInstance sets it and onSaveInstanceState writes count and sum
     * into it, so saving always targets the line opened most recently.
     */
    public static DataContent.DataItem itemEdit;

    /**
     * Host activity cast in onAttach and cleared in onDetach; the scales button asks it for a
     * weight.
     */
    private scalesInterface.onGetWeigth mOnGetWeigth;

    private View view;
    public CountEditInventoryFragment(){}

    @Override
    public String getFragmentTag() {
        return "CountEditInventory";
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC;
    }

    @Override
    public Boolean getAct(Integer id) {
        // Only the back action and the OK menu item are handled by this screen.
        return (id.equals(AppConstants.actBACK) || id.equals(R.id.action_ok));
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition) + " (" + getString(R.string.Inventory).toString() + ")";
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    /**
     * Reads name (10), price (3), selling price (4), count (5), sum (6), unit (9) and book stock
     * (15) from the item; a null in any of these throws NullPointerException, and a non-Double
     * numeric field throws ClassCastException.
     */
    public static CountEditInventoryFragment newInstance(DataContent.DataItem item) {
        CountEditInventoryFragment fragment = new CountEditInventoryFragment();
        itemEdit = item;

        Bundle args = new Bundle();
        args.putString("mName", item.fldData.get(10).toString());
        args.putDouble("mPrice", (Double) item.fldData.get(3));
        args.putDouble("mPriceToSale", (Double) item.fldData.get(4));
        args.putDouble("mCount", (Double) item.fldData.get(5));
        args.putDouble("mSumm", (Double) item.fldData.get(6));
        args.putString("mUnit", item.fldData.get(9).toString());
        args.putDouble("mOstIn", (Double) item.fldData.get(15));

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mName = getArguments().getString("mName");
            mPrice = getArguments().getDouble("mPrice");
            mPriceSelling = getArguments().getDouble("mPriceSelling");
            mCount = getArguments().getDouble("mCount");
            mUnit = getArguments().getString("mUnit");
            mOstIn = getArguments().getDouble("mOstIn");
            mSumm = getArguments().getDouble("mSumm");

            // A sum that is zero, negative or NaN is rebuilt as price times count, e.g. price 10
            // and count 2 give 20.
            if (!(mSumm>0)) mSumm=mPrice*mCount;

            // The stored count is the difference, so counted stock is book stock plus count: book
            // 5 with count -2 gives 3; a negative result is clamped so the field never starts
            // below zero.
            mOstOut = mOstIn+mCount;
            if (mOstOut<0) mOstOut=0.0;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A failed parse of the field keeps the last accepted counted stock, which SetSumm then
        // prices.
        try{mOstOut=Double.valueOf(tvOstOut.getText().toString());}catch (Exception ex){}
        SetSumm();

        outState.putString("mName", mName);
        outState.putDouble("mPrice", mPrice);
        outState.putDouble("mPriceSelling", mPriceSelling);
        outState.putDouble("mCount", mCount);
        outState.putString("mUnit", mUnit);
        outState.putDouble("mSumm", mSumm);

        if (itemEdit == null) return; // a screen the system restored after the process ended has no item
        // Index 5 receives the difference and index 6 the rounded sum, the same positions
        // newInstance read them from.
        itemEdit.fldData.set(5,mCount);
        itemEdit.fldData.set(6,mSumm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.count_edit_inventory, container, false);

        tvOstOut = view.findViewById(R.id.OstOut);
        TextView tvFullName= view.findViewById(R.id.FulllNameInfo);
        tvFullName.setText(mName);

        TextView tvinfoOst= view.findViewById(R.id.CurrentCount);
        // Book stock and price are shown through frmDecimal, while the counted field gets the raw
        // Double text so that Double.valueOf can parse it back.
        tvinfoOst.setText(AppConstants.frmDecimal.format(mOstIn));

        TextView tvinfoPrise= view.findViewById(R.id.LastPricePurchase);
        tvinfoPrise.setText(AppConstants.frmDecimal.format(mPrice));

        TextView tvinfoUnit= view.findViewById(R.id.Unit);
        tvinfoUnit.setText(mUnit);

        tvOstOut.setText(mOstOut.toString());

        // Brings mCount and mSumm in line with the possibly clamped counted stock before any user
        // edit.
        SetSumm();

        ImageView ibPlus = view.findViewById(R.id.ibPlus);
        // Each step is rounded to three decimals so repeated presses on a weighed value such as
        // 2.345 don't accumulate binary error; setText also fires the watcher below, which
        // recomputes the sum once more.
        ibPlus.setOnClickListener(v -> {
            mOstOut += 1;
            mOstOut = AppConstants.Round(mOstOut, 3);
            tvOstOut.setText(""+ mOstOut);
            SetSumm();
        });
        ImageView ibMinus = view.findViewById(R.id.ibMinus);
        ibMinus.setOnClickListener(v -> {
            // The button stops at zero: from 0.4 a press does nothing, from 1.0 it gives 0.0.
            if (mOstOut-1>=0) {
                mOstOut -= 1;
                mOstOut = AppConstants.Round(mOstOut, 3);
                tvOstOut.setText(""+ mOstOut);
                SetSumm();
            }
        });


        tvOstOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that is not a number, such as an empty field or a lone minus sign,
                    // throws and is ignored, leaving the last valid counted stock and sum.
                    Double num = Double.valueOf(tvOstOut.getText().toString());
                    if (mOstOut != num) mOstOut = num;
                    SetSumm();
                } catch (Exception e) {
                }
            }
        });

        ImageView ibScales= view.findViewById(R.id.Scales);
        // The scales button is enabled and visible only when the configured scales type differs
        // from the no-scales value; alpha 0 hides it.
        ibScales.setEnabled(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()));
        ibScales.setImageAlpha(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo())?255:0);
        ibScales.setOnClickListener(v -> {
            // The weight from the host replaces the counted stock; the tare value is not used.
            mOnGetWeigth.getWeightTara((weight, tara) -> {
                try{
                    mOstOut = weight;
                    tvOstOut.setText(""+mOstOut);
                    SetSumm();
                }catch (Exception e){}
            });
        });

        tvOstOut.requestFocusFromTouch();

        return view;
    }//onCreateView

    //Пересчитать сумму
    private void SetSumm(){
        // Converts counted stock back to the inventory difference and prices it to cents: price
        // 12.5, book 5 and counted 3.4 give count -1.6 and sum -20.0. Math.round rounds halves
        // toward positive infinity.
        mCount = mOstOut-mOstIn;
        mSumm = Double.valueOf(Math.round(mPrice * mCount * 100)) /100;
    }

    @Override
    public String getRequestOk() {
        try{
            // Refreshes the counted stock and the difference from the field but not the sum; a
            // failed parse keeps both values, and an empty string is returned.
            mOstOut=Double.valueOf(tvOstOut.getText().toString());
            mCount=mOstOut-mOstIn;
        }catch (Exception ex){}
        return "";
    }

    //проверка на существование обработчика получения веса
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the weight callback; any other context fails at once with a
        // RuntimeException.
        if (context instanceof scalesInterface.onGetWeigth) {
            mOnGetWeigth = (scalesInterface.onGetWeigth) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onWeigth");
        }
    }

    //уничтожить ссылку обработчика получения веса
    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment keeps no reference to an activity it has left.
        mOnGetWeigth = null;
    }
}
