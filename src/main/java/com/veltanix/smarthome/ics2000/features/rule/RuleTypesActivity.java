/*
 * Lists the kinds of rule a user can create and starts the matching flow. The timer wizard and the
 * free rule ask for a name in a dialog first. The notification wizard opens directly. Developer
 * builds add two entries that build and save sample rules at once. Name dialog events arrive at
 * this activity and are forwarded to whichever strategy object the tapped item installed; that
 * choice is saved as a string so it survives recreation. Results from the started screens come
 * back through onActivityResult, which passes them on as this activity's result and finishes.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.SectionAdapter;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.TriggersActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer_wizard.PrimaryTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.io.Serializable;
import java.util.Collections;

public class RuleTypesActivity extends TraceableActivity implements NameDialogFragment.Callback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs only on recreation and rebuilds the forwarding strategy, so a name dialog restored
		// by the fragment manager still reaches the right handler. An absent or unknown tag leaves
		// callback null, so dialog events are then ignored.
		if (savedInstanceState != null)
		{
			String strategy = savedInstanceState.getString("name_dialog_strategy");
			if ("timer".equals(strategy))
			{
				callback = new CreateTimerStrategy();
			}
			else if ("rule".equals(strategy))
			{
				callback = new CreateRuleStrategy();
			}
		}

		setContentView(R.layout.single_list_view);

		String[] easyOptions = {
				getString(R.string.timer_wizard),
				getString(R.string.notification_wizard)
		};

		String[] advancedOptions = {
				getString(R.string.rule)
		};

		String[] segmentationSamples =
		{
				getString(R.string.segmentation),
				"Rule 01 test"
		};

		// The click positions in CreateRule are flat positions across all sections, headers
		// included, so they depend on the order and sizes of the arrays added here. Adding an
		// option or a section shifts them.
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(new SectionHeaderView(this).setTitle(R.string.easy), new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, easyOptions));
		adapter.addSection(new SectionHeaderView(this).setTitle(R.string.advanced), new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, advancedOptions));

		// The samples section is added last, so positions 6 and 7 exist only in developer mode.
		if (Debugging.isDeveloper())
		{
			adapter.addSection(new SectionHeaderView(this).setTitle(R.string.samples), new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, segmentationSamples));
		}

		((TextView) findViewById(R.id.screen_title)).setText(getTitle());

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CreateRule());

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.action_button).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Drops the strategy, which as an inner class holds a reference to this activity.
		callback = null;
	}

	/**
	 * Set just before a name dialog is shown, so dialog events reach the strategy for the item
	 * that opened it. Which strategy is set is saved with the instance state and rebuilt on
	 * recreation.
	 */
	private NameDialogFragment.Callback callback;

	/**
	 * Maps a tapped row to its flow. Header rows (0, 3 and, in developer mode, 5) and any unlisted
	 * position match no case and do nothing.
	 */
	private final class CreateRule implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (position)
			{
				case 1:
					// The strategy must be installed before the dialog is shown, so the typed text
					// and the entered name are checked by CreateTimerStrategy.
					callback = new CreateTimerStrategy();
					NameDialogFragment.newInstance(
							getString(R.string.add_timer),
							getString(R.string.name),
							"", getString(R.string.next), getString(R.string.cancel)
					).show(getSupportFragmentManager(), "NAME_DIALOG");
					break;
				case 2:
					// The notification wizard needs no name; request code 5 is handled in
					// onActivityResult by simply finishing.
					Intent intent = new Intent(RuleTypesActivity.this, TriggersActivity.class);
					intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
					startActivityForResult(intent, 5);
					break;
				case 4:
				{
					// Installs the rule strategy so the dialog's events are checked against the
					// 111-byte limit and lead to RuleActivity.
					callback = new CreateRuleStrategy();
					NameDialogFragment.newInstance(
							getString(R.string.add_rule),
							getString(R.string.name),
							"", getString(R.string.add), getString(R.string.cancel)
					).show(getSupportFragmentManager(), "NAME_DIALOG");
					break;
				}
				case 6:
				{
					long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
					SecurityModule module = new SecurityModule();

					Rule rule = new Rule();
					rule.active = true;
					rule.setName("Segmented rule");

					// Sample rule with 8 armed trigger conditions and 36 disarm actions, created
					// for the current home with no further screen.
					for (int i = 0; i < 8; i++)
					{
						Condition condition = module.conditionFactory.isArmed();
						condition.trigger = true;
						rule.add(condition);
					}

					for (int i = 0; i < 36; i++)
					{
						rule.addAction(module.actionFactory.disarm());
					}

					RulesController.getInstance().create(homeId, rule);
					finish();
					break;
				}
				case 7:
				{
					long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
					SecurityModule module = new SecurityModule();

					Rule rule = new Rule();
					rule.setName("Segmented Rule 01");
					rule.active = true;

					// Sample rule with three armed triggers plus a disarmed-state condition, and
					// 10 actions: one setState followed by 4 × 2 + 1 = 9 arm actions.
					Condition condition1 = module.conditionFactory.isArmed();
					condition1.trigger = true;
					rule.add(condition1);

					Condition condition2 = module.conditionFactory.isArmed();
					condition2.trigger = true;
					rule.add(condition2);

					Condition condition3 = module.conditionFactory.isArmed();
					condition3.trigger = true;
					rule.add(condition3);

					rule.add(module.conditionFactory.isState(SecurityState.DISARMED));

					rule.addAction(module.actionFactory.setState(SecurityState.PRE_WALKOUT));

					for (int i = 0; i < 4; i++)
					{
						rule.addAction(module.actionFactory.arm());
						rule.addAction(module.actionFactory.arm());
					}
					rule.addAction(module.actionFactory.arm());

					RulesController.getInstance().create(homeId, rule);
					finish();
					break;
				}
			}
		}
	}

	private final class CreateTimerStrategy implements NameDialogFragment.Callback
	{
		/**
		 * Byte budget for the name: 108 bytes minus the longer of the on and off strings. If those
		 * were 2 and 3 bytes long, the limit would be 108 - 3 = 105. Because it is a field
		 * initializer that calls getString, it is computed when the strategy is constructed, which
		 * needs the activity's resources to be available.
		 */
		final int MAXIMUM_NAME_BYTES = 108 - Math.max(
				getString(R.string.on).getBytes().length, getString(R.string.off).getBytes().length
		);

		@Override
		public void onNameEntered(String name)
		{
			if (TextUtils.isEmpty(name))
			{
				Toast.makeText(RuleTypesActivity.this, "Please enter a name", Toast.LENGTH_LONG).show();
			}
			else if (name.getBytes(StandardCharsets.UTF_8).length > MAXIMUM_NAME_BYTES)
			{
				Toast.makeText(RuleTypesActivity.this, "Name too large", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Reuses this activity's own launch intent, retargeted to PrimaryTimeTypeActivity,
				// so the extras it was started with travel on together with the home id and the
				// name. Its result comes back under request code 3.
				final Intent intent = getIntent();

				intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
				intent.putExtra(Extras.EXTRA_NAME, name);
				intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
				intent.setClass(RuleTypesActivity.this, PrimaryTimeTypeActivity.class);
				intent.putExtras(getIntent().getExtras());

				startActivityForResult(intent, 3);
			}
		}

		@Override
		public void onNameChanged(EditText view, Editable text)
		{
			// Trims the text from the end one code point at a time until its UTF-8 form fits the
			// limit; stepping by code point keeps a surrogate pair from being split. With a
			// 105-byte limit, 104 ASCII characters plus one 4-byte emoji make 108 bytes, so the
			// emoji's two chars are removed and 104 bytes remain.
			boolean limitReached = false;
			int length = text.length();
			while (text.subSequence(0, length).toString().getBytes(StandardCharsets.UTF_8).length > MAXIMUM_NAME_BYTES)
			{
				int from = Character.offsetByCodePoints(text, length, -1);
				text.delete(from, length);
				length = from;
				limitReached = true;
			}

			// The field is written back and the user warned only when something was removed.
			if (limitReached)
			{
				Toast.makeText(RuleTypesActivity.this, R.string.text_limit_reached, Toast.LENGTH_LONG).show();
				view.setText(text);
			}
		}
	}

	/**
	 * Makes the same checks as the timer strategy but with a fixed 111-byte limit. A valid name
	 * becomes a new active Rule that RuleActivity edits under request code 1.
	 */
	private final class CreateRuleStrategy implements NameDialogFragment.Callback
	{
		@Override
		public void onNameEntered(String name)
		{
			if (TextUtils.isEmpty(name))
			{
				Toast.makeText(RuleTypesActivity.this, "Please enter a name", Toast.LENGTH_LONG).show();
			}
			else if (name.getBytes(StandardCharsets.UTF_8).length > 111)
			{
				Toast.makeText(RuleTypesActivity.this, "Name too large", Toast.LENGTH_LONG).show();
			}
			else
			{
				Rule rule = new Rule();
				rule.active = true;
				rule.setName(name);

				Intent intent = new Intent(RuleTypesActivity.this, RuleActivity.class);
				intent.putExtra(Extras.EXTRA_RULE, rule);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onNameChanged(EditText view, Editable text)
		{
			boolean limitReached = false;
			int length = text.length();
			// Same end-trimming loop as the timer strategy, against 111 bytes.
			while (text.subSequence(0, length).toString().getBytes(StandardCharsets.UTF_8).length > 111)
			{
				int from = Character.offsetByCodePoints(text, length, -1);
				text.delete(from, length);
				length = from;
				limitReached = true;
			}

			if (limitReached)
			{
				Toast.makeText(RuleTypesActivity.this, R.string.text_limit_reached, Toast.LENGTH_LONG).show();
				view.setText(text);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Returns the launch intent with the cancel, so the caller gets its extras back.
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled child screen leaves this list open for another choice.
		if (resultCode != RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
			case 1:
				// Wraps the edited rule as a one-element list under EXTRA_RULES. With no break, it
				// then falls into case 3, so both results reach the caller the same way.
				Rule rule = (Rule) intent.getSerializableExtra(Extras.EXTRA_RULE);
				intent.putExtra(Extras.EXTRA_RULES, (Serializable) Collections.singletonList(rule));
			case 3:
				setResult(RESULT_OK, intent);
				finish();
				break;
			// After the notification wizard this screen finishes without setting a result here.
			case 5:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBundle(Extras.EXTRA_BUNDLE, getIntent().getExtras());
		// The strategy is saved by kind, not as an object, because onCreate rebuilds it from this
		// tag.
		if (callback instanceof CreateTimerStrategy)
		{
			outState.putString("name_dialog_strategy", "timer");
		}
		else if (callback instanceof CreateRuleStrategy)
		{
			outState.putString("name_dialog_strategy", "rule");
		}
	}

	@Override
	public final void onNameEntered(String name)
	{
		// Null when no dialog was opened by this screen.
		if (callback != null)
		{
			callback.onNameEntered(name);
		}
	}

	@Override
	public final void onNameChanged(EditText view, Editable text)
	{
		if (callback != null)
		{
			callback.onNameChanged(view, text);
		}
	}
}
