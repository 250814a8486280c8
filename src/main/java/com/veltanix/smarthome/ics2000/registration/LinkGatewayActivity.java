/*
 * Lets the user choose the gateway for a new account, either from an automatic network scan or by
 * entering it on a manual page, both shown as tabs of a ViewPager. The activity owns a Scanner
 * that runs only while it is resumed; the latest gateway set arrives through onEventMainThread,
 * and the manual page reports its choice through onGatewayChanged. The create-account button reads
 * whichever page is showing and returns the gateway's MAC address with RESULT_OK, which
 * CreateAccountActivity uses to create the linked account. The manually selected gateway is saved
 * across recreation.
 */
package com.veltanix.smarthome.ics2000.registration;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.net.Scanner;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.login.LoginActivity;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkGatewayActivity extends TraceableActivity implements ManualLinkFragment.Callback {
	private ViewPager					viewPager;
	private AutomaticLinkFragment		automaticFragment;
	private ManualLinkFragment			manualFragment;
	/**
	 * Package-private so AutomaticLinkFragment can register with it; it is created in onCreate and
	 * closed in onDestroy.
	 */
	Scanner scanner;
	/**
	 * Null until the scanner's first delivery; the automatic page treats null the same as no
	 * usable result.
	 */
	private Set<Gateway>				gateways;
	private Gateway						selectedGateway;

    @Override
    public final ThemeType getThemeType() {
        return ThemeType.LOGIN;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.link_gateway_view);

		Gateway.clearInstances();

		scanner = new Scanner();

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(Extras.EXTRA_GATEWAY)) {
				selectedGateway = (Gateway) savedInstanceState.getSerializable(Extras.EXTRA_GATEWAY);
			}
		}

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the pager's fragments under
        // their adapter tags, so those instances are reused; otherwise the adapter would hand out
        // fragments different from the ones attached.
        automaticFragment = (AutomaticLinkFragment) fm.findFragmentByTag(makeFragmentName(0));
        if (automaticFragment == null) {
            automaticFragment = AutomaticLinkFragment.newInstance();
        }

        manualFragment = (ManualLinkFragment) fm.findFragmentByTag(makeFragmentName(1));
        if (manualFragment == null) {
            manualFragment = ManualLinkFragment.newInstance();
        }

        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Button createAccountButton = (Button) findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(new LinkGateway());

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // return to the login screen, clearing the activities above it
                Intent i = new Intent(LinkGatewayActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(Extras.EXTRA_GATEWAY, selectedGateway);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		scanner.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The observer is added before scanning starts so the first results reach this activity;
		// onPause mirrors this by stopping before removing.
		scanner.addObserver(this);
		scanner.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		scanner.stop();
		scanner.removeObserver(this);
	}

	@Override
	public final void onGatewayChanged(Gateway gateway) {
		selectedGateway = gateway;
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventMainThread(Set<Gateway> gateways) {
		// Keeps its own copy so the button logic sees the set as delivered, whatever the scanner
		// later does with the original.
		this.gateways = new HashSet<>(gateways);
	}

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    // Tag under which FragmentPagerAdapter stores the pager's fragments
    private static String makeFragmentName(int position) {
        return "android:switcher:2131231116:" + position;
    }

    private final class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Only positions 0 and 1 occur because getCount() is 2; any other position would yield
            // null.
            Fragment fragment = null;

            switch (position)
            {
                case 0:
                    fragment = automaticFragment;
                    break;
                case 1:
                    fragment = manualFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Every position other than 0 is titled as the manual page.
            return getString(position == 0 ? R.string.automatic : R.string.manual);
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }

	private final class LinkGateway implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			// Page 0 uses the scan result and any other page uses the manual selection; the result
			// intent is the launching intent with the MAC address added.
			switch (viewPager.getCurrentItem()) {
				case 0: {
					// Exactly one gateway is required; with none, several, or no scan result yet,
					// the user is sent to the manual tab with a prompt to enter a MAC address.
					if (gateways != null && gateways.size() == 1) {
						Gateway				gateway = gateways.iterator().next();
						Intent				intent = getIntent();

						intent.putExtra(Extras.EXTRA_MAC_ADDRESS, gateway.getMacAddressString());

						setResult(RESULT_OK, intent);
						finish();
					}
					else {
						TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
						TabLayout.Tab tab = tabs.getTabAt(1);

						if (tab != null) {
	                        tab.select();
	                    }

						Toast.makeText(LinkGatewayActivity.this, R.string.please_enter_a_mac_address, Toast.LENGTH_LONG).show();
					}

					break;
				}
				default: {
					// selectedGateway comes from the manual page's callback or from saved state,
					// and stays null until one of them sets it.
					if (selectedGateway != null) {
						Intent		intent = getIntent();

						intent.putExtra(Extras.EXTRA_MAC_ADDRESS, selectedGateway.getMacAddressString());

						setResult(RESULT_OK, intent);
						finish();
					}
					else {
						Toast.makeText(LinkGatewayActivity.this, R.string.please_enter_a_mac_address, Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	}
}
