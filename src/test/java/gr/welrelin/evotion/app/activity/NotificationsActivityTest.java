/*
 * Checks that the notifications screen lists stored messages newest first, each row holding the
 * title and, in its second line, the text and the formatted date. openList and row are public so
 * other tests can open the list and read its rows the same way.
 */
package gr.welrelin.evotion.app.activity;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import static org.junit.Assert.*;

public class NotificationsActivityTest extends AppTest {

    /** The list of a newly opened NotificationsActivity */
    public static ListView openList() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.notifications), activity.getSupportActionBar().getTitle());
        // A non-zero masked value means the action bar shows the up arrow.
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        return activity.findViewById(R.id.notifications_list);
    }

    /** Title and text of a row as the list shows it */
    public static String row(ListView list, int position) {
        // Builds the row from the adapter with no recycled view, so the text is exactly what the
        // adapter sets.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void listsTheStoredMessagesNewestFirst() {
        assertEquals(0, openList().getCount());

        // Stored oldest first, so the newest-first order has to come from the screen, not from the
        // order of insertion.
        Storage.getInstance().insert(new NotificationMessage(null, "Older", "first", 1000L));
        Storage.getInstance().insert(new NotificationMessage(null, "Newer", "second", 2000L));
        ListView list = openList();
        assertEquals(2, list.getCount());
        // The second line is the text and the date from Util.convertMillisToDate, joined by a
        // newline.
        assertEquals("Newer|second\n" + Util.convertMillisToDate(2000L), row(list, 0));
        assertEquals("Older|first\n" + Util.convertMillisToDate(1000L), row(list, 1));
    }
}
