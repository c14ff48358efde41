/*
 * Builds MainActivity for a fresh install on a 360x640dp xhdpi screen. It checks the database
 * file, the single row in table 6 and the sale fragment, then prints the action bar title, current
 * fragment and drawer menu to standard output. Finally it draws the window into target/screen.png;
 * native graphics mode is what makes root.draw produce real pixels.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import main.Docs.FillBasketFragment;

/**
 * The start: a new install opens MainActivity. Run alone (mvn test -Dtest=StartTest) it is the
 * program's start command: it prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void newInstallOpensSaleWithDrawerAndAdmin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so posted startup work, including showing the first fragment, has
        // run before the checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.getDatabasePath("MbCashStore.db").exists());
        // Table 6 starts with exactly one row.
        assertEquals(1, DataCentre.getTableContent(6, "", "").ITEMS.size());
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);

        StringBuilder screen = new StringBuilder();
        screen.append("Title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
        screen.append("Current screen: ").append(activity.CurrentFragment.getClass().getSimpleName()).append('\n');
        // Each of the four top-level drawer items is read as a group with a submenu. A null
        // getSubMenu() would end the test with a NullPointerException.
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            screen.append("Drawer group: ").append(menu.getItem(i).getTitle()).append('\n');
            for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++)
                screen.append("    ").append(menu.getItem(i).getSubMenu().getItem(j).getTitle()).append('\n');
        }
        System.out.print(screen);
        assertEquals(4, menu.size());
        assertEquals(activity.getString(R.string.Sale), activity.getSupportActionBar().getTitle());

        View root = activity.getWindow().getDecorView();
        // The decor view was sized during setup for the configured qualifiers. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory the test runs in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
