/*
 * Edits a purchase line, where the user sets both the price and the quantity and the sum follows
 * as their product rounded to cents. The item's fields arrive through the arguments bundle, and
 * the line itself is held in a static field. onSaveInstanceState re-parses both input fields and
 * writes price, quantity and sum back into that item. Quantity changes come from typing, from plus
 * and minus buttons, or from scales through the host activity. Every path ends in SetSumm, which
 * also re-reads the price field.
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
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;
import main.Scales.scalesInterface;

public class CountEditPurchaseFragment extends FragmentExt  {

    private String mName = "";
    private Double mPrice = 0.0;
    private Double mCount = 0.0;
    private String mUnit = "";
    private Double mSumm = 0.0;

    /**
     * Price input; SetSumm reads the current price from it and writes to tvSumm, so both must be
     * assigned before SetSumm first runs.
     */
    private NumberEditText tvPrice;
    private TextView tvSumm;
    private TextView tvCount;

    private scalesInterface.onGetWeigth mOnGetWeigth;

    /**
     * Set by newInstance and written by onSaveInstanceState; because it is static, a later
     * newInstance call redirects saving to the newer item.
     */
    public static DataContent.DataItem itemEdit;
    public CountEditPurchaseFragment(){}

    @Override
    public String getFragmentTag() {
        return "CountEditPurchase";
    }

    /**
     * Same field positions as the other line editors: name 10, price 3, selling price 4, count 5,
     * unit 9, sum 6; a null or non-Double value in them throws.
     */
    public static CountEditPurchaseFragment newInstance(DataContent.DataItem item) {
        CountEditPurchaseFragment fragment = new CountEditPurchaseFragment();
        itemEdit = item;
        Bundle args = new Bundle();
        args.putString("mName", item.fldData.get(10).toString());
        args.putDouble("mPrice", (Double) item.fldData.get(3));
        args.putDouble("mPriceToSale", (Double) item.fldData.get(4));
        args.putDouble("mCount", (Double) item.fldData.get(5));
        args.putString("mUnit", item.fldData.get(9).toString());
        args.putDouble("mSumm", (Double) item.fldData.get(6));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mName = getArguments().getString("mName");
            mPrice = getArguments().getDouble("mPrice");
            mCount = getArguments().getDouble("mCount");
            mUnit = getArguments().getString("mUnit");
            mSumm = getArguments().getDouble("mSumm");
            // A non-positive or NaN sum is rebuilt as price times count, e.g. 3.5 × 4 = 14.0.
            if (!(mSumm>0)) mSumm=mPrice*mCount;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // First pass for the state bundle: a failed parse keeps the last count.
        try{mCount=Double.valueOf(tvCount.getText().toString());}catch (Exception ex){}
        SetSumm();

        outState.putString("mName", mName);
        outState.putDouble("mPrice", mPrice);
        // The selling-price key is saved with the purchase price.
        outState.putDouble("mPriceToSale", mPrice);
        outState.putDouble("mCount", mCount);
        outState.putString("mUnit", mUnit);
        outState.putDouble("mSumm", mSumm);


        // Parsing is repeated here with a fallback of zero, so text that cannot be parsed writes 0
        // to the item and not the last value; the sum is worked out again to match.
        try{mCount=Double.valueOf(tvCount.getText().toString());}catch (Exception ex){mCount=0.0;}
        try{mPrice=Double.valueOf(tvPrice.getText().toString());}catch (Exception ex){mPrice=0.0;}
        SetSumm();

        if (itemEdit == null) return; // a screen the system restored after the process ended has no item
        // The item's price (3) and selling price (4) both take the entered price; fields 13 and 14
        // are reset to 0.0 and to integer 0.
        itemEdit.fldData.set(3,mPrice);
        itemEdit.fldData.set(4,mPrice);
        itemEdit.fldData.set(5,mCount);
        itemEdit.fldData.set(6,mSumm);
        itemEdit.fldData.set(13,0.0);
        itemEdit.fldData.set(14,0);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.count_edit_purchase, container, false);

        TextView tvFullName= view.findViewById(R.id.FulllNameInfo);
        tvSumm= view.findViewById(R.id.PaySumm);
        TextView tvUnit= view.findViewById(R.id.Unit);

        tvFullName.setText(mName);
        tvUnit.setText(mUnit);

        // When frmDecimal renders the price as 0.00 the field starts empty so the user types it
        // from scratch; while it is empty, SetSumm keeps the previous mPrice.
        String s_Price = AppConstants.frmDecimal.format(mPrice);

        tvPrice= view.findViewById(R.id.Price);
        tvPrice.setText(s_Price.equals("0.00")?"":s_Price);

        // Each price edit reprices the line through SetSumm, which re-reads this field.
        tvPrice.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s)
            {
                SetSumm();
            }
        });


        tvSumm.setText(AppConstants.frmDecimal.format(mSumm));


        // Runs before tvCount is looked up below; that works because SetSumm only reads the price
        // field and writes the sum field.
        SetSumm();

        ImageView ibPlus = view.findViewById(R.id.ibPlus);
        // Rounds to three decimals like the other editors; setText fires the count watcher, which
        // recomputes the sum a second time.
        ibPlus.setOnClickListener(v -> {
            mCount += 1;
            mCount = AppConstants.Round(mCount, 3);
            tvCount.setText(""+ mCount);
            SetSumm();
        });
        ImageView ibMinus = view.findViewById(R.id.ibMinus);
        ibMinus.setOnClickListener(v -> {
            // Minus moves only while the result stays above zero: 1.5 becomes 0.5 but 1.0 stays
            // 1.0, so the buttons never reach zero, though typing 0 is accepted.
            if (mCount-1>0) {
                mCount -= 1;
                mCount = AppConstants.Round(mCount, 3);
                tvCount.setText(""+ mCount);
                SetSumm();
            }
        });

        // The plus and minus listeners read tvCount only when clicked, so assigning it after
        // registering them is enough.
        tvCount= view.findViewById(R.id.OstOut);
        tvCount.setText(mCount+"");

        tvCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Double num = Double.valueOf(tvCount.getText().toString());
                    // A negative number is rejected by writing the last valid count back, which
                    // fires this watcher again with that value. Unparsable text such as an empty
                    // field leaves mCount unchanged, and the sum is refreshed in either case.
                    if (num >= 0) {
                        mCount = num;
                    } else {
                        tvCount.setText(mCount.toString());
                    }
                } catch (Exception e) {
                }
                SetSumm();
            }
        });

        ImageView ibScales= view.findViewById(R.id.Scales);
        // The scales button is enabled and visible only when a scales type other than the
        // no-scales value is configured.
        ibScales.setEnabled(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()));
        ibScales.setImageAlpha(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo())?255:0);
        ibScales.setOnClickListener(v -> {
            mOnGetWeigth.getWeightTara((weight, tara) -> {
                try{
                    // Only a positive weight replaces the count, so a reading of 0 keeps the typed
                    // quantity; the tare value is unused, and setText lets the watcher recompute
                    // the sum.
                    if (weight>0) mCount = weight;
                    tvCount.setText(mCount.toString());
                }catch (Exception e){}
            });
        });

        tvCount.requestFocusFromTouch();

        return view;
    }


    //Пересчитать сумму
    private void SetSumm(){
        try{
            // The price is re-read on every call, and an empty or unparsable field keeps the last
            // mPrice. The sum is price times count rounded to cents: 19.99 × 3 gives 59.97.
            mPrice=Double.valueOf(tvPrice.getText().toString());
        }catch (Exception ex){}
        mSumm = Double.valueOf(Math.round(mPrice * mCount * 100)) /100;
        tvSumm.setText(AppConstants.frmDecimal.format(mSumm));
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC;
    }

    @Override
    public Boolean getAct(Integer id) {
        return (id.equals(AppConstants.actBACK) || id.equals(R.id.action_ok));
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition) + " (" + getString(R.string.Purchase).toString() + ")";
    }

    @Override
    public Boolean getFabVisible() {
        return false;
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
