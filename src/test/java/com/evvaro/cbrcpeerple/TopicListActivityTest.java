/*
 * Opens TopicListActivity for subject S101 from the free content asset, then checks the topic list
 * and that the home button opens the navigation drawer.
 */
package com.evvaro.cbrcpeerple;

import static com.evvaro.cbrcpeerple.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    @Test
    public void listsTheTopicsOfAFreeSubjectNumberedFromOne() throws Exception {
        loadAsset(RuntimeEnvironment.getApplication(), "free_content.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("subject_id", "S101");
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        LinearLayout list = activity.findViewById(R.id.linear_topic_list);
        // The list is filled after setup returns, so the test waits until it holds three children
        // before reading its texts.
        idleUntil(() -> list.getChildCount() == 3);

        // The numbering starts at 1, and each number comes just before its topic title.
        assertEquals(Arrays.asList("Hydraulics", "1", "Fluid Properties", "2", "Open Channel Flow"), texts(list));
        assertNotNull(activity.getActionBar());
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The home item goes through the activity's own onOptionsItemSelected; the drawer counts
        // as open when its start-side child is visible.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
    }
}
