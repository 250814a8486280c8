/*
 * Fills three text views with tappable links. For each view it asks HttpFactory for a redirect URI
 * by category and item, wraps the URI in a Strings.Hyperlink labelled by a string resource, and
 * sets the formatted Spannable on the view with link movement turned on. The three links are the
 * Zigbee videos, the Zigbee FAQs and the FAQ entry for Zigbee compatibility.
 */
package com.veltanix.smarthome.ics2000.features.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Strings;

/**
 * Shows links to the Zigbee videos, FAQs and compatibility list.
 */
public final class FaqFragment extends DebuggableFragment {

    /**
     * A public no-argument constructor lets the framework re-create the fragment by itself, for
     * example after a configuration change.
     */
    public FaqFragment() {
    }

    public static Fragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = HttpFactory.getRedirectUri(HttpFactory.Category.VIDEOS, HttpFactory.Item.ZIGBEE).toString();
        Spannable span = Strings.format("%s", new Strings.Hyperlink(R.string.videos, url));

        TextView tv = (TextView) view.findViewById(R.id.videos);
        tv.setText(span);
        tv.setLinksClickable(true);
        // LinkMovementMethod makes the link spans react to taps; without it the text still shows
        // but tapping does nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        url = HttpFactory.getRedirectUri(HttpFactory.Category.FAQS, HttpFactory.Item.ZIGBEE).toString();
        span = Strings.format("%s", new Strings.Hyperlink(R.string.faq, url));

        tv = (TextView) view.findViewById(R.id.faq);
        tv.setText(span);
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        url = HttpFactory.getRedirectUri(HttpFactory.Category.FAQS, HttpFactory.Item.ZIGBEE_COMPATIBILITY).toString();
        span = Strings.format("%s", new Strings.Hyperlink(R.string.zigbee_compatibility, url));

        tv = (TextView) view.findViewById(R.id.compatibility);
        tv.setText(span);
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
