/*
 * Exercises log-in and the users dictionary through MainActivity as a user would. The helpers
 * build the activity, run the main looper, press the OK menu item, and add a user through the FAB
 * and its edit form; KktTest and ReportsTest reuse them. Calling start() a second time builds a
 * new activity over the same data, which is how the log-in screen is reached after a password user
 * has been added.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import main.Dictionary.dicUserEditFragment;
import main.Dictionary.dicUserListFragment;
import main.Library.DataContent;
import main.Library.AppConstants;

/** Log-in and the users' dictionary, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginUsersTest {

    static MainActivity start() {
        // setup() runs the lifecycle through resume, and idle() then runs the messages the first
        // fragment posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the messages queued on Robolectric's main looper; posted work is only visible to
        // the assertions after this call.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(MainActivity activity) {
        // MenuAction is the activity's options menu, and OK is sent as a menu selection rather
        // than as a view click.
        activity.onOptionsItemSelected(activity.MenuAction.findItem(R.id.action_ok));
        idle();
    }

    /** Adds a user through the FAB and the edit form, with only the given drawer items allowed. */
    static void addUser(MainActivity activity, String name, String password, int... allowed) {
        // The users list must be showing for the FAB to open a new user's edit form.
        activity.setFragmentByIdMenu(R.id.nav_User);
        idle();
        activity.onClick(activity.fab);
        idle();
        assertTrue(activity.CurrentFragment instanceof dicUserEditFragment);
        android.view.View form = activity.CurrentFragment.getView();
        ((EditText) form.findViewById(R.id.NAME)).setText(name);
        ((EditText) form.findViewById(R.id.PASSWORD)).setText(password);
        // Each allowed id is both a drawer item and the id of its switch in the form; passing no
        // ids leaves every switch off, which the form refuses.
        for (int id : allowed) ((Switch) form.findViewById(id)).setChecked(true);
        ok(activity);
    }

    @Test
    public void userWithPasswordMustLogIn() {
        MainActivity activity = start();
        addUser(activity, "Kassir", "123", R.id.nav_Sale, R.id.nav_Documents);
        assertTrue(activity.CurrentFragment instanceof dicUserListFragment);

        // A new activity on the same data is expected to show the log-in form, because a user with
        // a password now exists.
        activity = start();
        assertTrue(activity.CurrentFragment instanceof LoginFragment);
        android.view.View form = activity.CurrentFragment.getView();
        ((EditText) form.findViewById(R.id.Name)).setText("Kassir");
        ((EditText) form.findViewById(R.id.Password)).setText("wrong");
        // A wrong password keeps the log-in form open and shows the LoginFailed toast.
        form.findViewById(R.id.SignIn).performClick();
        idle();
        assertTrue(activity.CurrentFragment instanceof LoginFragment);
        assertEquals(activity.getString(R.string.LoginFailed), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.Password)).setText("123");
        form.findViewById(R.id.SignIn).performClick();
        idle();
        // After log-in the Sale screen is shown; in the drawer, Users is hidden and Documents is
        // visible, matching the switches set for this user.
        assertEquals(activity.getString(R.string.Sale), activity.getSupportActionBar().getTitle());
        MenuItem users = activity.navigationView.getMenu().findItem(R.id.nav_User);
        assertFalse(users.isVisible());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_Documents).isVisible());
    }

    @Test
    public void usersAreAddedEditedAndDeleted() {
        MainActivity activity = start();
        // An empty name is refused and the form stays open; BackPrevFragment then leaves it before
        // the next attempt.
        addUser(activity, "", "", R.id.nav_Sale);
        assertTrue("an empty name is refused", activity.CurrentFragment instanceof dicUserEditFragment);
        activity.BackPrevFragment();
        addUser(activity, "Sklad", "");
        assertTrue("no permission is refused", activity.CurrentFragment instanceof dicUserEditFragment);
        activity.BackPrevFragment();
        addUser(activity, "Sklad", "", R.id.nav_Goods);

        dicUserListFragment list = (dicUserListFragment) activity.CurrentFragment;
        RecyclerView view = (RecyclerView) list.getView();
        // Two rows: the admin row present from the start and Sklad.
        assertEquals(2, view.getAdapter().getItemCount());
        DataContent.DataItem admin = list.mGC.ITEMS.get(0);
        activity.onUserListClickEdit(admin);
        idle();
        // The admin's name field cannot be edited.
        assertFalse(activity.CurrentFragment.getView().findViewById(R.id.NAME).isEnabled());
        activity.BackPrevFragment();
        idle();

        list = (dicUserListFragment) activity.CurrentFragment;
        DataContent.DataItem sklad = list.mGC.ITEMS.get(1);
        assertEquals("Sklad", sklad.fldData.get(1));
        activity.onUserListClickEdit(sklad);
        idle();
        ((EditText) activity.CurrentFragment.getView().findViewById(R.id.NAME)).setText("Sklad2");
        ok(activity);
        list = (dicUserListFragment) activity.CurrentFragment;
        assertEquals("Sklad2", list.mGC.ITEMS.get(1).fldData.get(1));

        // isSelected is ticked by hand, and onUserListClickSelect then updates the menu so that
        // delete is shown.
        list.mGC.ITEMS.get(1).isSelected = true;
        activity.onUserListClickSelect();
        assertTrue(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        activity.onOptionsItemSelected(activity.MenuAction.findItem(R.id.action_delete));
        idle();
        // Only the admin row is left after the delete.
        assertEquals(1, DataCentre.getTableContent(AppConstants.tidUSER, "", "").ITEMS.size());
    }

    @Test
    public void userWithDocumentsIsNotDeleted() {
        MainActivity activity = start();
        addUser(activity, "Sklad", "", R.id.nav_Goods);
        Integer id = DataCentre.getTableContent(AppConstants.tidUSER, "", " where NAME = 'Sklad'").ITEMS.get(0).ID;
        DataCentre.mUserId = id;
        DataCentre.mDocType = AppConstants.mcPurchase;
        // An empty purchase saved under this user links a document to the user, and UserDelete is
        // then expected to refuse.
        DataCentre.SaveBasket(new DataContent(), 0, 0, AppConstants.tpCash);
        assertFalse(DataCentre.UserDelete(Arrays.asList(id.toString())));

        activity.setFragmentByIdMenu(R.id.nav_User);
        idle();
        dicUserListFragment list = (dicUserListFragment) activity.CurrentFragment;
        // Row 1 is Sklad, since the admin row comes first.
        list.mGC.ITEMS.get(1).isSelected = true;
        activity.setDeleteAction();
        idle();
        assertEquals(activity.getString(R.string.UserNotDeleteHasDoc), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DataCentre.getTableContent(AppConstants.tidUSER, "", "").ITEMS.size());
    }

    @Test
    public void enterInThePasswordFieldChecksTheLogInOnce() {
        MainActivity activity = start();
        addUser(activity, "Kassir", "123", R.id.nav_Sale);
        activity = start();
        android.view.View form = activity.CurrentFragment.getView();
        ((EditText) form.findViewById(R.id.Name)).setText("Kassir");
        EditText password = form.findViewById(R.id.Password);
        password.setText("wrong");
        int toasts = ShadowToast.shownToastCount();
        // Enter is sent as a down and an up event; exactly one more toast shows the log-in check
        // runs once, not once per event.
        password.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(activity.CurrentFragment instanceof LoginFragment);
    }

    @Test
    public void userFormFiltersTypedText() {
        MainActivity activity = start();
        // Semicolons are dropped from both the name and the password as they are typed.
        addUser(activity, "Sk;lad", "1;2", R.id.nav_Goods);
        java.util.List<DataContent.DataItem> users = DataCentre.getTableContent(AppConstants.tidUSER, "", " ORDER BY _id").ITEMS;
        assertEquals("Sklad", users.get(1).fldData.get(1));
        assertEquals("12", users.get(1).fldData.get(2));
    }

    @Test
    public void aUserNameTakenTwiceKeepsTheForm() {
        MainActivity activity = start();
        addUser(activity, "Sklad", "", R.id.nav_Goods);
        // A second user with a taken name keeps the form open, and the table still has two rows.
        addUser(activity, "Sklad", "", R.id.nav_Sale);
        assertTrue(activity.CurrentFragment instanceof dicUserEditFragment);
        assertEquals(2, DataCentre.getTableContent(AppConstants.tidUSER, "", "").ITEMS.size());
    }
}
