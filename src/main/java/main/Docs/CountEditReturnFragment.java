/*
 * Edits a sales-return line, where the returned quantity is limited by a stock value taken from
 * the item and priced at the selling price. As in the other line editors, the item's fields come
 * in through the arguments bundle and the line is held in a static field. onSaveInstanceState
 * writes the parsed quantity and sum back into that item. Typing, the plus button and the scales
 * callback each check a new quantity against that stock before SetSumm reprices it.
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

public class CountEditReturnFragment extends FragmentExt  {

    private String mName = "";
    private Double mPriceToSales = 0.0;//цена реализации
    private Double mCount = 0.0;
    private String mUnit = "";
    /**
     * Upper bound for the returned quantity, read from item field 15 and shown as the current
     * count.
     */
    private Double mOst = 0.0;

    private Double mSumm = 0.0;

    private TextView tvCount;
    private TextView tvSumm;

    /**
     * Set by newInstance and written by onSaveInstanceState; being static, it always points at the
     * line opened last.
     */
    public static DataContent.DataItem itemEdit;

    private scalesInterface.onGetWeigth mOnGetWeigth;

    private View view;
    public CountEditReturnFragment(){}

    @Override
    public String getFragmentTag() {
        return "CountEditReturn";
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
        return getString(R.string.EditPosition) + " (" + getString(R.string.ReturnSale).toString() + ")";
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    /**
     * Reads name 10, selling price 4, count 5, sum 6, unit 9 and stock 15; a null or non-Double
     * value in these fields throws.
     */
    public static CountEditReturnFragment newInstance(DataContent.DataItem item) {
        CountEditReturnFragment fragment = new CountEditReturnFragment();
        itemEdit = item;

        Bundle args = new Bundle();
        args.putString("mName", item.fldData.get(10).toString());
        args.putDouble("mPrice", (Double) item.fldData.get(3));
        args.putDouble("mPriceToSales", (Double) item.fldData.get(4));
        args.putDouble("mCount", (Double) item.fldData.get(5));
        args.putDouble("mSumm", (Double) item.fldData.get(6));
        args.putString("mUnit", item.fldData.get(9).toString());
        args.putDouble("mOst", (Double) item.fldData.get(15));

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mName = getArguments().getString("mName");
            mPriceToSales = getArguments().getDouble("mPriceToSales");
            mCount = getArguments().getDouble("mCount");
            mUnit = getArguments().getString("mUnit");
            mOst = getArguments().getDouble("mOst");
            mSumm = getArguments().getDouble("mSumm");
            // A non-positive or NaN sum is rebuilt at the selling price, e.g. 2.5 × 4 = 10.0.
            if (!(mSumm>0)) mSumm=mPriceToSales*mCount;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A failed parse keeps the last accepted count, which is then saved and written into the
        // item.
        try{mCount=Double.valueOf(tvCount.getText().toString());}catch (Exception ex){}
        SetSumm();

        outState.putString("mName", mName);
        outState.putDouble("mPriceToSales", mPriceToSales);
        outState.putDouble("mCount", mCount);
        outState.putString("mUnit", mUnit);
        outState.putDouble("mSumm", mSumm);

        if (itemEdit == null) return; // a screen the system restored after the process ended has no item
        // Count goes to index 5 and the sum as computed by SetSumm to index 6.
        itemEdit.fldData.set(5,mCount);
        itemEdit.fldData.set(6,mSumm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.count_edit_return, container, false);

        tvCount = view.findViewById(R.id.OstOut);
        TextView tvFullName= view.findViewById(R.id.FulllNameInfo);
        tvFullName.setText(mName);

        TextView tvinfoOst= view.findViewById(R.id.CurrentCount);
        tvinfoOst.setText(AppConstants.frmDecimal.format(mOst));

        TextView tvinfoPrise= view.findViewById(R.id.PriceSelling);
        tvinfoPrise.setText(AppConstants.frmDecimal.format(mPriceToSales));

        TextView tvinfoUnit= view.findViewById(R.id.Unit);
        tvinfoUnit.setText(mUnit);

        // Raw Double text, so the watcher can parse it back with Double.valueOf.
        tvCount.setText(mCount.toString());

        tvSumm = view.findViewById(R.id.PaySumm);

        SetSumm();

        ImageView ibPlus = view.findViewById(R.id.ibPlus);
        ibPlus.setOnClickListener(v -> {
            // Plus adds a unit only while the total stays within stock: with stock 3 and count 2.5
            // a press is ignored, since 3.5 exceeds 3.
            if (mCount+1<=mOst) {
                mCount += 1;
                mCount = AppConstants.Round(mCount, 3);
                tvCount.setText(""+ mCount);
                SetSumm();
            }
        });
        ImageView ibMinus = view.findViewById(R.id.ibMinus);
        ibMinus.setOnClickListener(v -> {
            // Minus moves only while the result stays above zero, so from 1.0 it does nothing.
            if (mCount - 1 > 0) {
                mCount -= 1;
                mCount = AppConstants.Round(mCount, 3);
                tvCount.setText(""+ mCount);
                SetSumm();
            }
        });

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
                    // A typed number is accepted only when it is within stock; otherwise the field
                    // is rewritten with the current count, which fires this watcher once more.
                    // Text that does not parse skips both the update and SetSumm.
                    if (mCount != num && num<=mOst) {
                        mCount = num;
                    } else {
                        tvCount.setText(""+String.valueOf(mCount));
                    }
                    SetSumm();
                } catch (Exception e) {
                }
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
                    // A weight above the stock is ignored and the field shows the current count
                    // again; the tare value is not used.
                    if (mCount.doubleValue() != weight && weight<=mOst) {
                        mCount = weight;
                    }
                    tvCount.setText(mCount.toString());
                }catch (Exception e){}
            });
        });

        tvCount.requestFocusFromTouch();


        return view;
    }//onCreateView


    //Пересчитать сумму
    private void SetSumm(){
        // Unlike the other two editors, the sum is not rounded to cents; only the display goes
        // through frmDecimal, so the value written to the item keeps full precision, e.g. 0.1 × 3
        // stores 0.30000000000000004.
        mSumm = mPriceToSales * mCount;
        tvSumm.setText(AppConstants.frmDecimal.format(mSumm));
    }

    @Override
    public String getRequestOk() {
        try{
            // Refreshes the count from the field without the stock check or a new sum; a failed
            // parse keeps the current count, and an empty string is returned.
            mCount=Double.valueOf(tvCount.getText().toString());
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
        // Released so the fragment keeps no reference to an activity it has left.
        mOnGetWeigth = null;
        super.onDetach();
    }


}
