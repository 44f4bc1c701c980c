// Stand-in for androidx.drawerlayout's DrawerLayout (not served here): a FrameLayout whose child laid out
// with layout_gravity "start" is the drawer, shown over the content when open and hidden when closed.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != -1 && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.LEFT) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * The gravity argument is ignored and the one start-side drawer answers; androidx looks up the
     * drawer for the given gravity.
     */
    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * Opens at once with no slide animation, and listeners hear only opened and closed.
     */
    public void openDrawer(int gravity) {
        setDrawerVisibility(VISIBLE);
    }

    public void closeDrawers() {
        setDrawerVisibility(GONE);
    }

    private void setDrawerVisibility(int visibility) {
        View drawer = findDrawer();
        if (drawer == null || drawer.getVisibility() == visibility) {
            return;
        }
        drawer.setVisibility(visibility);
        drawer.bringToFront();
        for (DrawerListener listener : listeners) {
            if (visibility == VISIBLE) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }
}
