/*
 * Shows a two-row list, with help and settings, under a "more" title, and opens the matching
 * screen when a row is tapped. The click handler switches on the row id, which ArrayAdapter
 * reports as the row position, so the order of the names list decides which case each row reaches.
 * Both screens that can be opened receive a "back" extra set to true.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.net.HttpFactory;

import java.util.ArrayList;
import java.util.List;

public class MenuMoreActivity extends TraceableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        TextView titleTextView = (TextView) findViewById(R.id.screen_title);
        titleTextView.setText(getString(R.string.more));
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        // The back button keeps its layout space but is not drawn (INVISIBLE), while the action
        // button is taken out of the layout entirely (GONE).
        backButton.setVisibility(View.INVISIBLE);
        ImageButton actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.more_lst);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// ArrayAdapter returns each row's position as its id, so id 0 is the first name
				// added below (help) and id 1 the second (settings); reordering the names list
				// changes which screen each row opens.
				switch ((int) id) {
					case 0:
						// The help screen is given the FAQ redirect address for this product item
						// as a string extra under "url".
						Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.FAQS, HttpFactory.Item.ICS1000);
						intent = new Intent(MenuMoreActivity.this, HelpActivity.class);
                        intent.putExtra("url", uri.toString());
						intent.putExtra("back", true);
						break;
					case 1:
						intent = new Intent(MenuMoreActivity.this, SettingsActivity.class);
                        intent.putExtra("back", true);
                        break;
                    default:
                        finish();
                        break;
                }
                startActivity(intent);
            }
        });

        List<String> names = new ArrayList<>();
        names.add(getResources().getString(R.string.help));
        names.add(getResources().getString(R.string.settings));

        // Each row inflates list_item and writes its string into the child view with id name.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.name, names);
        listView.setAdapter(adapter);
    }
}
