package com.evvaro.cbrcpeerple;

import android.app.Activity;
import android.content.Context;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Handles the drawer of a device that is not activated (menu_unactivated), the same way as Menus.
 */
public class MenuUnactivated extends Menus {

    public MenuUnactivated(NavigationView navigationView, Context context, DrawerLayout mDrawerLayout, Activity activity) {
        super(navigationView, context, mDrawerLayout, activity);
    }
}
