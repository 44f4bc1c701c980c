// Stand-in for androidx.appcompat's ActionBarDrawerToggle (not served here): the home button opens or
// closes the drawer of the DrawerLayout stand-in.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** Names the home button after what a tap on it does now. */
    public void syncState() {
        // Only the home button's content description changes here; the androidx toggle also
        // redraws its drawer indicator.
        if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeActionContentDescription(
                    drawerLayout.isDrawerOpen(Gravity.START) ? closeDescription : openDescription);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
