/*
 * Drives the settings screens as a user would. MainActivity's drawer item yields an intent, and
 * openSettings builds SettingsActivity from it. openPage clicks a header, and tap, type, dialogTap
 * and dialogOk act on preferences and on the newest dialog, draining the main looper after each
 * click so posted work has run before the next step. export and importFile chain these steps
 * through the folder dialog, while addGood and goods write and count goods directly through
 * DataCentre. Results are checked through DataCentre.settingRead, preference summaries, toasts and
 * a second MainActivity built with start().
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import main.Docs.PayBasketFragment;
import main.Library.DataContent;
import main.Library.AppConstants;

/** Settings pages, the shift, export and import, run from MainActivity through SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() creates, starts and resumes a new MainActivity. The looper is then drained so work
     * posted during startup has run before the caller asserts.
     */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /**
     * Delegates to LoginUsersTest.idle. The helpers below call it after clicks and activity setup
     * so queued work finishes before anything is checked.
     */
    static void idle() { LoginUsersTest.idle(); }

    /** The drawer item starts SettingsActivity; the activity it asked for is started here. */
    static SettingsActivity openSettings(MainActivity activity, int navId) {
        // In the test, setFragmentByIdMenu only records the start request. The intent is taken
        // from getNextStartedActivity and the activity is built from it, so whatever the intent
        // carries reaches SettingsActivity; with nav_Shift it decides the page shown without any
        // header click.
        activity.setFragmentByIdMenu(navId);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** A tap on the header opens its page in the same (single-pane) activity. */
    static PreferenceFragment openPage(SettingsActivity settings, int header) {
        // The header index is a position in the settings list. Position 0 holds CurrencySales and
        // TypePaymentDefault, 1 the ORG_ keys and emailPass, 3 SelectKKT and SaleReg, 4
        // SelectScales, 5 ExportPath and ImportFile, and 6 subscription.
        Shadows.shadowOf(settings.getListView()).performItemClick(header);
        idle();
        return page(settings);
    }

    static PreferenceFragment page(SettingsActivity settings) {
        // Takes the first attached fragment as the shown page. This assumes the single-pane layout
        // holds just that one fragment.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference in the page's list. */
    static void tap(PreferenceFragment page, String key) {
        // The click goes through the page's ListView, so the row position is looked up by key in
        // the adapter. Items with a null key never match, and a key not in the list ends in the
        // AssertionError.
        ListView list = page.getView().findViewById(android.R.id.list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                Shadows.shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    /** Taps a text preference, types the value into its dialog and presses OK. */
    static void type(PreferenceFragment page, String key, String value) {
        // The tap opens the EditTextPreference dialog. The text is then set on that preference's
        // own EditText, and OK lets the preference store it as if typed.
        tap(page, key);
        ((EditTextPreference) page.findPreference(key)).getEditText().setText(value);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String summary(PreferenceFragment page, String key) {
        // Throws if the preference has no summary, so use it only for preferences that show one.
        return page.findPreference(key).getSummary().toString();
    }

    /** In the open file dialog: taps the entry shown under that name. */
    static void dialogTap(String name) {
        // The chooser is an androidx AlertDialog whose list items are compared as strings. Folders
        // are matched with a trailing slash, which is why callers pass name + "/".
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) {
                Shadows.shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        throw new AssertionError("no entry " + name);
    }

    static void dialogOk() {
        // Both AlertDialog types occur: this class casts preference dialogs to the framework type
        // and the file chooser to the androidx type. The positive button is pressed on whichever
        // one is newest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of a view tree that returns the first EditText found, or null if there is
     * none. It serves a dialog whose field the test reaches through its views rather than through
     * a preference.
     */
    static android.widget.EditText editTextIn(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editTextIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs only reports false for an existing folder, so folder(name) can be called again
        // just to get the same path, as the tests do after export.
        dir.mkdirs();
        return dir;
    }

    /** Export from the import/export page into the folder, through the folder dialog. */
    static PreferenceFragment export(MainActivity activity, String folderName) {
        // The folder must exist before the dialog opens so that it is listed. Tapping it enters
        // it, and OK then takes it as the export target.
        folder(folderName);
        PreferenceFragment page = openPage(openSettings(activity, R.id.nav_Settings), 5);
        tap(page, "ExportPath");
        dialogTap(folderName + "/");
        dialogOk();
        return page;
    }

    /** Import from the import/export page: confirms the warning, then picks the file. */
    static SettingsActivity importFile(MainActivity activity, String folderName, String fileName) {
        SettingsActivity settings = openSettings(activity, R.id.nav_Settings);
        PreferenceFragment page = openPage(settings, 5);
        tap(page, "ImportFile");
        // The first OK accepts the prompt shown before the chooser.
        dialogOk();
        dialogTap(folderName + "/");
        // A null fileName presses OK on the folder itself instead of choosing a file, which the
        // import is expected to refuse.
        if (fileName == null) dialogOk();
        else dialogTap(fileName);
        return settings;
    }

    static int goods() {
        // Counts the rows getTableContent returns for the goods table.
        return DataCentre.getTableContent(AppConstants.tidGOOD, "", "").ITEMS.size();
    }

    /** A good as the good's form saves it: every text field filled, "" when empty. */
    static void addGood(String name) {
        android.os.Bundle good = new android.os.Bundle();
        good.putString("STATE", AppConstants.stateNew);
        String[] fields = DataCentre.getFields(AppConstants.tidGOOD);
        // The loop starts at index 1, so field 0 gets no entry. Each other TEXT field gets "", and
        // NAME and NAME_SHORT then overwrite their empty entries.
        for (int i = 1; i < fields.length; i++)
            if (DataCentre.getFieldsType(AppConstants.tidGOOD)[i].equals("TEXT")) good.putString(fields[i], "");
        good.putString("NAME", name);
        good.putString("NAME_SHORT", name);
        good.putDouble("PRICE", 10.0);
        // Writes straight to storage with no screen involved, so goods can be set up before an
        // export.
        DataCentre.SaveDateToDisk(null, good, AppConstants.tidGOOD);
    }

    @Test
    public void commonPageValuesAreKeptAndUsed() {
        ActivityController<MainActivity> main = start();
        SettingsActivity settings = openSettings(main.get(), R.id.nav_Settings);
        // There are seven headers. Pages are opened by their position in this list, so adding or
        // moving a header shifts the indices used here.
        assertEquals(7, settings.getListView().getAdapter().getCount());
        PreferenceFragment page = openPage(settings, 0);
        // Before anything is written, both summaries show the resource defaults.
        assertEquals(settings.getString(R.string.CurrencyDefault), summary(page, "CurrencySales"));
        assertEquals(settings.getString(R.string.TypePaymentCash), summary(page, "TypePaymentDefault"));

        type(page, "CurrencySales", "$");
        tap(page, "TypePaymentDefault");
        // Item 1 of the payment type list is expected to be card, as the next assertion checks.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("$", summary(page, "CurrencySales"));
        assertEquals(settings.getString(R.string.TypePaymentCard), summary(page, "TypePaymentDefault"));

        // A new MainActivity reads the stored settings: the account line shows a zero total as
        // "0.00 $" with the new sign.
        MainActivity activity = start().get();
        assertEquals("$", DataCentre.settingRead("CurrencySales"));
        assertEquals("0.00 $", ((TextView) activity.findViewById(R.id.Account)).getText().toString());
        // A row with 150.0 in its field 4 gives the basket something to pay. onPayBasket then
        // shows PayBasketFragment with the stored default, card, already checked.
        DataContent.DataItem line = DataCentre.NewBasketRow();
        line.fldData.set(4, 150.0);
        DataCentre.curBasket().addItem(line.fldData, AppConstants.stateNew);
        activity.onPayBasket();
        idle();
        assertTrue(activity.CurrentFragment instanceof PayBasketFragment);
        assertEquals(R.id.Card, ((RadioGroup) activity.findViewById(R.id.TypePayment)).getCheckedRadioButtonId());
    }

    @Test
    public void entityAndDevicePagesShowAndWriteTheStoredValues() {
        MainActivity activity = start().get();
        // These values are written before the page opens, so seeing them in the page shows that it
        // reads storage.
        DataCentre.settingWriteString("ORG_INN", "7701000000");
        DataCentre.settingWriteBoolean("SaleReg", false);
        SettingsActivity settings = openSettings(activity, R.id.nav_Settings);
        PreferenceFragment page = openPage(settings, 1);
        assertEquals("7701000000", summary(page, "ORG_INN"));
        type(page, "ORG_NAME", "ООО Ромашка");
        assertEquals("ООО Ромашка", DataCentre.settingRead("ORG_NAME"));
        tap(page, "emailPass");
        // The password dialog's field is found by walking its views. Its OK button then stores the
        // text under emailPass.
        editTextIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("secret");
        dialogOk();
        assertEquals("secret", DataCentre.settingRead("emailPass"));

        page = openPage(openSettings(activity, R.id.nav_Settings), 3);
        SwitchPreference sale = (SwitchPreference) page.findPreference("SaleReg");
        // SaleReg was stored as false. With no fiscal register chosen in SelectKKT, the switch is
        // also disabled.
        assertFalse("the switch shows the stored value", sale.isChecked());
        assertFalse("no fiscal register: the switches are off", sale.isEnabled());
        tap(page, "SelectKKT");
        // Choosing item 1 of SelectKKT stores the KKTiKKM string and enables the switches without
        // reopening the page.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertTrue(sale.isEnabled());
        assertEquals(settings.getString(R.string.KKTiKKM), DataCentre.settingRead("SelectKKT"));
        // The tap turns the switch on, and the stored value reads back as Boolean true.
        tap(page, "SaleReg");
        assertEquals(true, DataCentre.settingRead("SaleReg"));

        page = openPage(openSettings(activity, R.id.nav_Settings), 4);
        assertEquals(settings.getString(R.string.ScalesNo), summary(page, "SelectScales"));
        assertFalse(page.findPreference("ScalesSetting").isEnabled());
        tap(page, "SelectScales");
        // Item 1 of SelectScales stores the ScalesShtrihM string and enables ScalesSetting
        // straight away.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertTrue(page.findPreference("ScalesSetting").isEnabled());
        // The new MainActivity maps the stored scale string to the resource id held in
        // DataCentre.mTypeScales.
        start();
        assertEquals(settings.getString(R.string.ScalesShtrihM), DataCentre.settingRead("SelectScales"));
        assertEquals(R.string.ScalesShtrihM, (int) DataCentre.mTypeScales);
    }

    @Test
    public void shiftClosesAndTheNextOpens() {
        ActivityController<MainActivity> main = start();
        SettingsActivity settings = openSettings(main.get(), R.id.nav_Shift);
        PreferenceFragment page = page(settings);
        assertTrue(page instanceof SettingsActivity.ShiftPreferenceFragment);
        // A new install starts at shift 1 with the cashier field editable.
        assertEquals("1", summary(page, "NUMBER_SHIFT"));
        assertTrue(page.findPreference("CASHIER").isEnabled());
        type(page, "CASHIER", "Иванова");
        assertEquals("Иванова", DataCentre.settingRead("CASHIER"));

        // The tap finishes SettingsActivity. Pausing and resuming MainActivity afterwards makes it
        // act on that, raising the shift to 2 and showing the toast.
        tap(page, "OpenCloseSession");
        assertTrue(settings.isFinishing());
        main.pause().resume();
        idle();
        assertEquals("2", DataCentre.settingRead("NUMBER_SHIFT"));
        assertEquals(main.get().getString(R.string.ShiftOpened) + " 2", ShadowToast.getTextOfLatestToast());

        // With a fiscal register chosen, the number, cashier and cashier INN fields on the shift
        // page become read-only.
        DataCentre.settingWriteString("SelectKKT", main.get().getString(R.string.KKTiKKM));
        page = page(openSettings(main.get(), R.id.nav_Shift));
        assertEquals("2", summary(page, "NUMBER_SHIFT"));
        assertFalse("with a fiscal register the shift is its", page.findPreference("NUMBER_SHIFT").isEnabled());
        assertFalse(page.findPreference("CASHIER").isEnabled());
        assertFalse(page.findPreference("CASHIER_INN").isEnabled());
    }

    @Test
    public void exportWritesTheArchiveIntoTheChosenFolder() {
        MainActivity activity = start().get();
        // Exactly one zip lands in the chosen folder. Its full path becomes the ExportPath
        // setting, the end of the toast and the page summary.
        PreferenceFragment page = export(activity, "backup");
        File[] files = folder("backup").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".zip"));
        assertEquals(files[0].getPath(), DataCentre.settingRead("ExportPath"));
        assertEquals(activity.getString(R.string.ExportDone) + " " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(files[0].getPath(), summary(page, "ExportPath"));
    }

    @Test
    public void importBringsBackAnExportedArchiveWhole() {
        MainActivity activity = start().get();
        // At export time there is one good and the first organisation name. A second good and a
        // different name are added afterwards, and the import must replace them rather than merge.
        addGood("Хлеб");
        DataCentre.settingWriteString("ORG_NAME", "Ромашка");
        export(activity, "backup");
        String archive = new File(DataCentre.settingRead("ExportPath").toString()).getName();

        addGood("Молоко");
        DataCentre.settingWriteString("ORG_NAME", "Лютик");
        SettingsActivity settings = importFile(activity, "backup", archive);
        assertEquals(activity.getString(R.string.ImportDone), ShadowToast.getTextOfLatestToast());
        assertEquals(1, goods());
        // Field 1 of the only row holds the name that addGood saved.
        assertEquals("Хлеб", DataCentre.getTableContent(AppConstants.tidGOOD, "", "").ITEMS.get(0).fldData.get(1));
        assertEquals("Ромашка", DataCentre.settingRead("ORG_NAME"));
        assertTrue(summary(page(settings), "ImportFile").endsWith(archive));
        // A fresh MainActivity still reads the imported name, so the import reached storage.
        activity = start().get();
        assertEquals("Ромашка", DataCentre.settingRead("ORG_NAME"));
    }

    @Test
    public void importRefusesWhatIsNoDataArchive() throws Exception {
        MainActivity activity = start().get();
        addGood("Хлеб");
        folder("backup");
        // Confirming the folder itself gives a toast starting with ImportNotArchive and leaves the
        // single good in place.
        importFile(activity, "backup", null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.ImportNotArchive)));
        assertEquals("a folder is refused", 1, goods());

        // A valid zip whose only entry is a photo rather than a table is refused with the same
        // message.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(folder("backup"), "photos.zip")));
        zip.putNextEntry(new java.util.zip.ZipEntry("photo.jpg"));
        zip.write(new byte[]{1, 2, 3});
        zip.close();
        importFile(activity, "backup", "photos.zip");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.ImportNotArchive)));
        assertEquals("an archive with no table is refused", 1, goods());
    }

    @Test
    public void importKeepsQuotesInTexts() {
        MainActivity activity = start().get();
        // A name with both a double quote and an apostrophe must come back unchanged through
        // export and import.
        addGood("Чай \"Д'Артаньян\"");
        export(activity, "backup");
        String archive = new File(DataCentre.settingRead("ExportPath").toString()).getName();
        importFile(activity, "backup", archive);
        assertEquals(activity.getString(R.string.ImportDone), ShadowToast.getTextOfLatestToast());
        assertEquals(1, goods());
        assertEquals("Чай \"Д'Артаньян\"", DataCentre.getTableContent(AppConstants.tidGOOD, "", "").ITEMS.get(0).fldData.get(1));
    }
}
