/*
 * A fragment where the user enters the parameters for one report: a date range, a single date, a
 * category, a good and a contragent used as supplier or buyer. The choices are stored in static
 * DataCentre fields rather than in the fragment, which is where reports such as SaleList read
 * them. Picking a category, good or contragent is handed to the host activity through
 * onRepSelDicIL, and when the user comes back, onResume reads the chosen ids and names from
 * DataCentre and refreshes the views. The host context must implement onRepSelDicIL, or onAttach
 * throws.
 */
package main.Reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import main.DataCentre;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

public class repParamFragment extends FragmentExt {
    /**
     * This field is static, so every instance shares it. It indexes ReportTypeName and names the
     * layout, so it must be a valid index for both.
     */
    public static Integer mReportCode = 0;

    private View frmView;
    private TextView tvDateBegin;
    private TextView tvDateEnd;
    private TextView tvDateOn;
    private TextView tvCategory;
    private TextView tvGood;
    private TextView tvSupplier;
    private TextView tvBuyer;

    /**
     * All three date pickers share this Calendar, so each one opens on the date picked last, or on
     * today before any pick.
     */
    Calendar dateAndTime = Calendar.getInstance();
    /**
     * These flags are raised when the category or good pick list is opened and cleared in onResume
     * once a choice has arrived.
     */
    private Boolean trySetGood = false;
    private Boolean trySetCategory = false;

    public interface onRepSelDicIL {
        void onRepSelDic(Integer tableId);
    }
    private onRepSelDicIL mRepSelDic;

    /**
     * Resets the good, contragent and category ids to 0 so a new report starts without those
     * filters. Dates are not reset and carry over from the previous report, and names stay in
     * place but are shown only while their id is above 0.
     */
    public static repParamFragment newInstance(Integer reportCode) {
        repParamFragment repParamFragment = new repParamFragment();
        repParamFragment.mReportCode = reportCode;
        DataCentre.mIdGood = 0;
        DataCentre.mIdContragents = 0;
        DataCentre.mIdCategory = 0;
        repParamFragment.setArguments(new Bundle());
        return repParamFragment;
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC;
    }

    /**
     * Only the report action and back are enabled for this screen.
     */
    @Override
    public Boolean getAct(Integer acCode) {
        if (acCode.equals(R.id.action_report))   {  return true;  }
        if (acCode.equals(AppConstants.actBACK))   {  return true;  }
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getResources().getStringArray(R.array.ReportTypeName)[mReportCode];
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Choosing a category clears any chosen good, and choosing a good clears the category, so
        // at most one of the two filters is active. Backing out of the pick list chooses nothing
        // and clears nothing.
        if (trySetCategory && DataCentre.mIdCategory > 0) {
            trySetCategory = false;
            DataCentre.mIdGood = 0; DataCentre.mNameGood = "";
            tvGood.setText(DataCentre.mNameGood);
        }
        if (trySetGood && DataCentre.mIdGood > 0) {
            trySetGood = false;
            DataCentre.mIdCategory = 0; DataCentre.mNameCategory = "";
            tvCategory.setText(DataCentre.mNameCategory);
        }
        // A date of 0 counts as unset and leaves the view's text unchanged.
        if (DataCentre.mDateBegin > 0) {
            tvDateBegin.setText(AppConstants.frmDate.format(DataCentre.mDateBegin));
        }
        // DateOn shows the end date too.
        if (DataCentre.mDateEnd > 0) {
            tvDateEnd.setText(AppConstants.frmDate.format(DataCentre.mDateEnd));
            tvDateOn.setText(AppConstants.frmDate.format(DataCentre.mDateEnd));
        }
        if (DataCentre.mIdCategory > 0) {
            if (tvCategory != null) { tvCategory.setText(DataCentre.mNameCategory); }
        }
        if (DataCentre.mIdGood > 0) {
            if (tvGood != null) { tvGood.setText(DataCentre.mNameGood); }
        }
        // Buyer and supplier share one contragent id, so both views show the same name.
        if (DataCentre.mIdContragents > 0) {
            if (tvBuyer != null) { tvBuyer.setText(DataCentre.mNameContragent); }
            if (tvSupplier != null) { tvSupplier.setText(DataCentre.mNameContragent); }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getContext().getPackageName();
        // each report type has its own parameter layout
        String resFragmentEdit = "rep_param_edit" + mReportCode;
        int idFragmentEdit = inflater
                .getContext()
                .getResources().getIdentifier(resFragmentEdit, "layout", packageName);
        frmView =  inflater.inflate(idFragmentEdit, container, false);

        // Records the active report in DataCentre alongside the parameters.
        DataCentre.mIdReport = mReportCode;

        // Every parameter layout must contain all the views looked up below, including the Del
        // buttons, because the results of findViewById are used without null checks.
        tvDateBegin =  frmView.findViewById(R.id.DateBegin);
        tvDateBegin.setOnClickListener(v -> new DatePickerDialog(
                DataCentre.mActivity, (view, year, monthOfYear, dayOfMonth) -> {
            // The start date is set to 00:00:00.000, so the whole first day falls inside the
            // range.
            dateAndTime.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            dateAndTime.set(Calendar.MILLISECOND, 0);
            DataCentre.mDateBegin = dateAndTime.getTimeInMillis();
            try { tvDateBegin.setText(AppConstants.frmDate.format(DataCentre.mDateBegin)); } catch (Exception e) {
                Toast.makeText(getContext(), "" + e, Toast.LENGTH_LONG).show();   }
        },
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show()
        );

        tvDateEnd =  frmView.findViewById(R.id.DateEnd);
        tvDateEnd.setOnClickListener(v -> new DatePickerDialog(
                DataCentre.mActivity, (view, year, monthOfYear, dayOfMonth) -> {
            // The end date is set to 23:59:59.999, so the whole last day falls inside the range;
            // picking the 5th covers up to the last millisecond of the 5th.
            dateAndTime.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            dateAndTime.set(Calendar.MILLISECOND, 999);
            DataCentre.mDateEnd = dateAndTime.getTimeInMillis();
            try { tvDateEnd.setText(AppConstants.frmDate.format(DataCentre.mDateEnd)); } catch (Exception e) {
                Toast.makeText(getContext(), "" + e, Toast.LENGTH_LONG).show();   }
        },
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show()
        );
        tvDateOn =  frmView.findViewById(R.id.DateOn);
        tvDateOn.setOnClickListener(v -> new DatePickerDialog(
                DataCentre.mActivity, (view, year, monthOfYear, dayOfMonth) -> {
            // DateOn writes the same mDateEnd as the DateEnd picker, so a report that shows a
            // single date reads it from mDateEnd.
            dateAndTime.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            dateAndTime.set(Calendar.MILLISECOND, 999);
            DataCentre.mDateEnd = dateAndTime.getTimeInMillis();
            try { tvDateOn.setText(AppConstants.frmDate.format(dateAndTime.getTimeInMillis())); } catch (Exception e) {
                Toast.makeText(getContext(), "" + e, Toast.LENGTH_LONG).show();   }
        },
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show()
        );

        tvCategory = frmView.findViewById(R.id.Category);
        tvCategory.setOnClickListener( v ->  {
            // Raising the flag tells onResume that a category id arriving next is a new choice,
            // which then clears the good.
            trySetCategory = true;
            if (mRepSelDic != null) { mRepSelDic.onRepSelDic(AppConstants.tidCATEGORY);  };
        });

        tvGood = frmView.findViewById(R.id.Good);
        tvGood.setOnClickListener( v ->  {
            trySetGood = true;
            if (mRepSelDic != null) { mRepSelDic.onRepSelDic(AppConstants.tidGOOD);  };
        });

        tvSupplier = frmView.findViewById(R.id.Supplier);
        tvSupplier.setOnClickListener(v->  {
            // Supplier and buyer both open the contragent list and fill the same shared id.
            if (mRepSelDic != null) { mRepSelDic.onRepSelDic(AppConstants.tidCONTRAGENT);  };
        });
        if (DataCentre.mIdContragents > 0) { tvSupplier.setText(DataCentre.mNameContragent);  }

        tvBuyer = frmView.findViewById(R.id.Buyer);
        tvBuyer.setOnClickListener(v->  {
            if (mRepSelDic != null) { mRepSelDic.onRepSelDic(AppConstants.tidCONTRAGENT);  };
        });
        if (DataCentre.mIdContragents > 0) { tvBuyer.setText(DataCentre.mNameContragent);  }

        // Each delete button sets its id to 0 and clears its name; the supplier and buyer buttons
        // clear the same shared contragent.
        frmView.findViewById(R.id.CategoryDel).setOnClickListener(v-> {
            DataCentre.mIdCategory = 0; DataCentre.mNameCategory = ""; tvCategory.setText(DataCentre.mNameCategory);
        });
        frmView.findViewById(R.id.GoodDel).setOnClickListener(v-> {
            DataCentre.mIdGood = 0; DataCentre.mNameGood = ""; tvGood.setText(DataCentre.mNameGood);
        });
        frmView.findViewById(R.id.SupplierDel).setOnClickListener(v-> {
            DataCentre.mIdContragents = 0; DataCentre.mNameContragent = ""; tvSupplier.setText(DataCentre.mNameContragent);
        });
        frmView.findViewById(R.id.BuyerDel).setOnClickListener(v-> {
            DataCentre.mIdContragents = 0; DataCentre.mNameContragent = ""; tvBuyer.setText(DataCentre.mNameContragent);
        });
    return frmView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onRepSelDicIL) { mRepSelDic = (onRepSelDicIL) context;
        } else {    throw new RuntimeException(context.toString()   + " must implement onSelectDicClickIL"); }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means pick-list clicks after detach call nothing, which the null
        // checks in the listeners rely on.
        mRepSelDic = null;
    }

    @Override
    public String getFragmentTag() {
        return "RepParam";
    }
}
