/*
 * Listens for taps in a navigation drawer. The constructor registers the instance on the given
 * NavigationView. Each tap on home, activate or update then closes the drawer, starts that screen
 * and finishes the hosting activity.
 */
package com.evvaro.cbrcpeerple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Handles the drawer of an activated device (navigation_menu): a tapped item closes the drawer,
 * opens its screen and finishes the current one.
 */
public class Menus implements NavigationView.OnNavigationItemSelectedListener {

    Context context;
    DrawerLayout mDrawerLayout;
    Activity activity;

    public Menus(NavigationView navigationView, Context context, DrawerLayout mDrawerLayout, Activity activity) {
        this.context = context;
        this.mDrawerLayout = mDrawerLayout;
        this.activity = activity;
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Class<?> screen;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            screen = MainActivity.class;
        } else if (id == R.id.nav_activate) {
            screen = ActivateAppActivity.class;
        } else if (id == R.id.nav_update) {
            screen = UpdateActivity.class;
        } else {
            // Any other item is left unhandled by returning false, and the drawer stays open.
            return false;
        }
        mDrawerLayout.closeDrawers();
        context.startActivity(new Intent(context, screen));
        // Finishing the host keeps one screen on the back stack; choosing home from the home
        // screen restarts it.
        activity.finish();
        return true;
    }
}
