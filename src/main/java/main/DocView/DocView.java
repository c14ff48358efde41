/*
 * Shows one PDF document in a fragment, taking its path from static fields that the newInstance
 * factories fill before they create the fragment. The report variant first has the report write
 * its output, then keeps the report, its date and its name alongside the path; the plain variant
 * takes a ready path. onCreateView later reads the static path and loads that file into the PDF
 * viewer, so only one document's settings exist at a time and each newInstance call replaces them.
 */
package main.DocView;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;
import main.Reports.BaseReportData;

public class DocView extends FragmentExt {

    @Override
    public Integer getTableID() { return AppConstants.tidDOC_LIST;}

    /**
     * Enables back, report export, share and email for this screen; every other action id gives
     * false.
     */
    @Override
    public Boolean getAct(Integer aActionId) {
        return aActionId.equals(AppConstants.actBACK) | aActionId.equals(R.id.action_report_export) ||
                aActionId.equals(R.id.action_share) || aActionId.equals(R.id.action_email);
    }

    @Override
    public String getTitleActionBar(){  return getString(R.string.Document); }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    public static String PathToUrl = "";
    public static String ReportDate = "";
    public static String ReportName = "";
    public static BaseReportData Report = null;

    private static PDFView pdfView = null;

    /**
     * Resets all shared static state, including the cached viewer, so nothing from an earlier
     * document carries into the next one.
     */
    private static void ClearSettings(){
        PathToUrl = "";
        pdfView = null;
        ReportName = "";
        ReportDate = "";
        Report = null;
    }

    public static DocView newInstance(BaseReportData aReport, String aFileName, Context aContext, String aReportName) {

        ClearSettings();

        // The report produces its file for aFileName and returns its path; a path of five
        // characters or fewer makes newInstance return null, though the static fields are still
        // set.
        String aPathToUrl = aReport.ReportShow(aContext, aFileName);
        PathToUrl = aPathToUrl;
        ReportDate = aReport.ReportData;
        ReportName = aReportName;
        Report = aReport;

        DocView fragment = null;
        if (aPathToUrl.length() > 5) {
            fragment = new DocView();
        }

        return fragment;
    }

    public static DocView newInstance(String aPathToUrl) {

        ClearSettings();

        DocView fragment = null;
        // Same length rule as the report factory: null comes back for a path of five characters or
        // fewer, and PathToUrl is set either way.
        if (aPathToUrl.length() > 5) {
            fragment = new DocView();
        }
        PathToUrl = aPathToUrl;

        return fragment;
    }

    public DocView() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paid_sale_view, container, false);

        // The viewer is kept in a static field so that the render callback below can reach it and
        // fit the pages to the view width once they are drawn.
        pdfView = view.findViewById(R.id.pdfView);

        try {
            // Any load exception is swallowed, which leaves the view empty.
            File pdfFile = new File(PathToUrl);

            // Loads every page of the PDF from the file
            pdfView.fromFile(pdfFile)
                    .scrollHandle(new DefaultScrollHandle(getContext(), true))
                    .enableDoubletap(true)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .enableAntialiasing(true)
                    .spacing(1)
                    .onRender((pages, pageWidth, pageHeight) -> pdfView.fitToWidth())
                    .load();
        } catch(Exception ex) {
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getFragmentTag() {
        return "DocView";
    }
}
