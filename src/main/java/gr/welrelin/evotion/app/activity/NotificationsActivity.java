/*
 * Lists the stored notification messages, newest first, each with its title, text and time, under a
 * toolbar with an up arrow.
 */
package gr.welrelin.evotion.app.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.font.ThemeApplyUtil;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import java.util.Collections;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it sets on the activity is in place when the
        // layout inflates.
        ThemeApplyUtil.applyPreviouslySelectedTheme(this);
        setContentView(R.layout.activity_notifications);

        setSupportActionBar(findViewById(R.id.toolbar));
        // getSupportActionBar is not null here because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);

        List<NotificationMessage> messages = Storage.getInstance().load(NotificationMessage.class);
        // Compares second to first, so the order is descending: timestamps 100, 300 and 200 come
        // out as 300, 200, 100.
        Collections.sort(messages, (first, second) -> second.getTimestamp().compareTo(first.getTimestamp()));

        ListView listView = findViewById(R.id.notifications_list);
        // text1 is the field that ArrayAdapter fills by default; getView below overwrites it and
        // fills text2 as well.
        listView.setAdapter(new ArrayAdapter<NotificationMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The base call reuses convertView when one is given and sets text1 to the item's
                // toString, which the next lines replace.
                View view = super.getView(position, convertView, parent);
                NotificationMessage message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        message.getBody() + "\n" + Util.convertMillisToDate(message.getTimestamp()));
                return view;
            }
        });
    }
}
