/*
 * The main activity: it uses Google billing and shows a login fragment with a locked menu when
 * DataCentre.isUserLogin() is true. It shows or hides navigation and action items from
 * DataCentre's permission map and action checks. It also runs the user dictionary: the list opens
 * an edit fragment for new or tapped rows, and OK saves the edit to disk before returning. Leaving
 * the login fragment through the menu applies permissions and unlocks the menu before navigating.
 */
package main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.Billing.BillingInterface;
import main.Billing.Google.GoogleBilling;
import main.Dictionary.dicUserEditFragment;
import main.Dictionary.dicUserListFragment;
import main.Library.DataContent;
import main.Library.AppConstants;

//Основная форма приложения
public class MainActivity extends FrontActivity
        implements
        dicUserListFragment.OnUserListClickEditListener,
        dicUserListFragment.OnUserListClickSelectListener
{

    @Override
    protected BillingInterface setBilling(){return new GoogleBilling();}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPermissionForMenu();
    }

    @Override
    protected void startFirstFragment() {
        // While a login is required, the login fragment comes first and the menu stays locked
        // until setFragmentByIdMenu moves away from it.
        if(DataCentre.isUserLogin()) {
            setFragmentIsCurrent(LoginFragment.newInstance());
            LockMenu(true);
        } else {
            LockMenu(false);
            super.startFirstFragment();}
    }

    public void setPermissionForMenu(){
        if(!DataCentre.isUserLogin()) return;
        Map<Integer,Boolean> pm = DataCentre.PermisionMenuToMap();

        // A top-level item stays visible if it is the Settings group or if at least one submenu
        // entry is mapped to true. Entries missing from the map keep their visibility but do not
        // count. Example: a group with entries mapped false and true shows only the second, and
        // the group stays visible.
        for (int i=0;i<navigationView.getMenu().size();i++) {
            MenuItem item=navigationView.getMenu().getItem(i);
            boolean vis=item.getTitle().equals(getResources().getString(R.string.Settings));
            SubMenu subMenu=item.getSubMenu();
            for (int j=0;j<subMenu.size();j++) {
                if(pm.containsKey(subMenu.getItem(j).getItemId()))
                {
                    Boolean allowed=pm.get(subMenu.getItem(j).getItemId());
                    subMenu.getItem(j).setVisible(allowed);
                    if (allowed) vis=true;
                }
            }
            item.setVisible(vis);
        }
    }

    @Override
    protected void setMenuItemVisible(Integer actionId){
        MenuItem item=MenuAction.findItem(actionId);
        if (item==null) return;
        // Shown only when the fragment supports the action and DataCentre allows the key built
        // from tag and id, such as "tag:5" for action id 5.
        item.setVisible(CurrentFragment.getAct(actionId)&&DataCentre.isAvailabilityAction(CurrentFragment.getFragmentTag() + ":" + actionId));
    }

    @Override
    public void setMenuByDefault(String Def) {
        Map<Integer, Boolean> pm = DataCentre.PermisionMenuToMap();
        // Opens the first submenu entry mapped to true, in menu order, and stops there. With an
        // empty map nothing is selected.
        if (pm.values().size() > 0) {
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                SubMenu subMenu = navigationView.getMenu().getItem(i).getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    Integer itemId=subMenu.getItem(j).getItemId();
                    if(pm.containsKey(itemId) && (pm.get(itemId)).equals(true))
                    { onNavigationItemSelected(subMenu.getItem(j)); return;}
                }
            }
        }
    }

    @Override
    public void setFragmentByIdMenu(Integer id){
        // Permissions are applied before the menu unlocks, so hidden entries never flash into view
        // after login.
        if (CurrentFragment instanceof LoginFragment) {
            setPermissionForMenu();
            LockMenu(false);
        }
        super.setFragmentByIdMenu(id);

        if (id == R.id.nav_User) setFragmentIsCurrent(dicUserListFragment.newInstance());
    }

    @Override
    protected void OKActionMakeDo(Bundle bundle) {
        if(CurrentFragment instanceof dicUserEditFragment) {
            CurrentFragment.SaveEditFrameGetData(bundle);
            // A non-empty error keeps the user on the edit form with a dialog. Only a successful
            // save returns to the previous fragment.
            String error = DataCentre.SaveDateToDisk(null, bundle, CurrentFragment.getTableID());
            if (!error.isEmpty()) {
                new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(error).setPositiveButton(R.string.OK, null).show();
                return;
            }
            BackPrevFragment();
        }else super.OKActionMakeDo( bundle);
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        List<Object> row=new ArrayList<Object>();
        if (CurrentFragment instanceof dicUserListFragment) {
            // A new user row: id -1 and four empty fields, marked stateNew so the edit fragment
            // treats it as an insert.
            row.add(-1);
            row.add("");
            row.add("");
            row.add("");
            row.add("");
            setFragmentIsCurrent(dicUserEditFragment.newInstance(new DataContent.DataItem(row, AppConstants.stateNew)));
        }
    }

    @Override
    protected void setDeleteAction() {
        if(CurrentFragment instanceof dicUserListFragment) {
            // The selected rows from mGC are sorted by string before deletion. False means at
            // least one user could not be removed because it has documents. The base delete
            // handling runs in both cases.
            if (!DataCentre.UserDelete(AppConstants.SortList(((dicUserListFragment) CurrentFragment).mGC, AppConstants.typeSort.byString)))
                Toast.makeText(this, getString(R.string.UserNotDeleteHasDoc), Toast.LENGTH_LONG).show();
        }
        super.setDeleteAction();
    }

    @Override
    public void onUserListClickEdit(DataContent.DataItem item){ setFragmentIsCurrent(dicUserEditFragment.newInstance(item)); }

    /**
     * Selection changes recheck whether the delete action may be shown.
     */
    @Override
    public void onUserListClickSelect(){setMenuItemVisible(R.id.action_delete);  }
}
