/*
 * Shows a tabbed color-picking screen for one entity and turns the user's picks into calls on
 * abstract hooks that subclasses implement. onCreate reads the launch extras, loads the entity
 * through HomeDataController and passes it to onEntityAvailable before any tab is built. It then
 * adds a color tab every time, a Hue tab only in developer mode, and an effects tab when the
 * entity has ColorEffects. Picker fragments report touches through ColorControlCallback, and the
 * activity routes them to an onColorTouched overload chosen by the page that onPageSelected last
 * recorded. The static IntentArgs helpers compute the launch extras from an entity's current
 * state, and onCreate reads them back.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;
import com.veltanix.smarthome.commons.views.widgets.CustomViewPager;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopEffect;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopViewModel;
import com.veltanix.smarthome.ics2000.features.effects.DiscoEffect;
import com.veltanix.smarthome.ics2000.features.effects.DiscoViewModel;
import com.veltanix.smarthome.ics2000.features.effects.EffectRunner;
import com.veltanix.smarthome.ics2000.features.effects.EffectsFragment;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractColorControlActivity extends TraceableActivity implements ViewPager.OnPageChangeListener, ColorControlCallback, EffectRunner, CustomActionBar.ActionBarListener {
    /**
     * Index of the page shown now, set by onPageSelected and compared with pageIndexHue to pick
     * HSV or Yxy routing.
     */
    private int selectedPage = 0;
    /**
     * Stays -1 unless developer mode adds the Hue tab; page indexes start at 0, so without that
     * tab every RGB touch takes the Yxy path.
     */
    private int pageIndexHue = -1;

    /**
     * Both view models are created only when the entity has ColorEffects and stay null otherwise.
     */
    DiscoViewModel discoViewModel;
    ColorLoopViewModel colorLoopViewModel;

    private Gateway gateway;
    /**
     * Read from EXTRA_ACTION and passed only to the Hue tab's picker.
     */
    private boolean showTimerSlider = false;
    private CustomActionBar actionBar;

    /**
     * Static helpers that derive launch extras from an entity's current components, so the screen
     * opens showing the device's present color, page and effect.
     */
    static final class IntentArgs {

        /**
         * Order of priority: a playing effect beats an HSV pointer, which beats XY; an entity with
         * an effect playing and an HSV pointer opens on EFFECTS.
         */
        static Page getSelectedPage(Entity entity) {
            if (entity.has(ColorEffects.class) && entity.get(ColorEffects.class).isEffectPlaying()) {
                return Page.EFFECTS;
            } else if (entity.has(ColorPointer.class) && entity.get(ColorPointer.class).isHsv()) {
                return Page.HUE;
            } else {
                return Page.XY;
            }
        }

        /**
         * Returns null without ColorEffects or when the type is 0; when the duration is null the
         * effect's playing field is left unset.
         */
        static Serializable getEffect(Entity entity) {
            int currentEffectType = 0;
            if (entity.has(ColorEffects.class)) {
                currentEffectType = entity.get(ColorEffects.class).getCurrentEffectType();
            }
            if(currentEffectType == 0) {
                return null;
            }
            Integer effectDuration = null;
            if(entity.has(ColorEffects.class)) {
                effectDuration = entity.get(ColorEffects.class).getEffectLoopDurationInSeconds();
            }
            ColorLoopEffect colorLoopEffect;
            DiscoEffect discoEffect;
            // The stored type is 1-based, so type 1 selects values()[0].
            switch (ColorEffectValue.Type.values()[currentEffectType-1]) {
                case ColorEffectValue.Type.COLOR_LOOP:
                    colorLoopEffect = new ColorLoopEffect();
                    if(effectDuration != null) {
                        // A duration of 30 gives playing true, duration 30, and the start color
                        // and direction copied; a duration of 0 gives playing false and copies
                        // nothing else.
                        colorLoopEffect.playing = effectDuration > 0;
                        if(colorLoopEffect.playing) {
                            colorLoopEffect.setDuration(effectDuration);
                            colorLoopEffect.hue = entity.has(ColorEffects.class) ? entity.get(ColorEffects.class).getEffectStartColor() : null;
                            colorLoopEffect.direction = entity.has(ColorEffects.class) ? entity.get(ColorEffects.class).getEffectDirection() : null;
                        }
                    }
                    return colorLoopEffect;
                case ColorEffectValue.Type.DISCO:
                    discoEffect = new DiscoEffect();
                    if(effectDuration != null) {
                        discoEffect.playing = effectDuration > 0;
                        if(discoEffect.playing) {
                            discoEffect.setDuration(effectDuration);
                        }
                    }
                    return discoEffect;
            }

            // Types other than COLOR_LOOP and DISCO produce no effect extra.
            return null;

        }


        static boolean isTemperatureColor(Entity entity) {

            // False when the entity has no ColorPointer.
            return entity.has(ColorPointer.class) ? entity.get(ColorPointer.class).isTemperature() : false;
        }

        /**
         * Converts the component's mired value to ARGB; -2353 is the same fallback the other color
         * getters return and the value onCreate uses when an extra is absent.
         */
        static int getTemperatureColor(Entity e) {
            if (e.has(ColorTemperatureControlComponent.class)) {
                ColorTemperature temperature;
                temperature = ColorTemperature.fromMiredTemperature(e.get(ColorTemperatureControlComponent.class).getColorTemperature());

                return temperature.toArgb();
            } else {
                return -2353;
            }
        }

        /**
         * Falls back to -2353 both when the component is missing and when it holds no Yxy color.
         */
        static int getXyColor(Entity e) {
            if (e.has(ColorControlComponent.class)) {
                Yxy yxy = e.get(ColorControlComponent.class).getYxyColor();
                if(yxy == null) {
                    return -2353;
                } else {
                    return Colors.convertYxyToArgb(yxy);
                }
            } else {
                return -2353;
            }
        }

        /**
         * Goes from HSV to RGB to ARGB, with the same -2353 fallback for a missing component or
         * color.
         */
        static int getHsvColor(Entity e) {
            if (e.has(ColorControlComponent.class)) {
                Hsv hsv = e.get(ColorControlComponent.class).getHsvColor();
                if(hsv == null) {
                    return -2353;
                } else {
                    return hsv.toRgb().toArgb();
                }
            } else {
                return -2353;
            }
        }
    }

    /**
     * Page requested at launch; XY matches the default initialPage 0, the color tab.
     */
    public enum Page {
        XY, HUE, EFFECTS
    }

    /**
     * Obtained in onCreate and released in onDestroy; the two calls form a pair.
     */
    private MessageService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.hideActionButton();
        actionBar.setTitle(getTitle());
        actionBar.setViewListener(this);

        Intent intent = getIntent();
        long homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
        long entityId = intent.getLongExtra(Extras.EXTRA_ENTITY_ID, -1);
        // Null when the extra is absent, so neither page check matches and initialPage stays 0.
        Page selectedPage = (Page) intent.getSerializableExtra("EXTRA_SELECTED_PAGE");
        showTimerSlider = intent.getBooleanExtra(Extras.EXTRA_ACTION, false);

        ApplicationContext appContext = ApplicationContext.getInstance();
        gateway = appContext.getSmartHomeContext().gateway;
        service = MessageService.getInstance(appContext.getSmartHomeContext().home);
        Database database = appContext.database;
        // The entity is loaded synchronously and handed to the subclass before any fragment
        // exists, so subclass state is ready before the first touch.
        HomeDataController homeDataController = new HomeDataController(database, homeId);

        Entity entity = homeDataController.getEntity(entityId);

        onEntityAvailable(entity);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager);

        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager());

        // With color controls, the tab previews the temperature extra when
        // EXTRA_IS_COLOR_TEMPERATURE is set and the XY extra otherwise, with no timer slider;
        // without them it falls back to a temperature-only picker.
        Fragment colorTabFragment = hasColorControls(entity) ?
                ColorPickerFragment.newInstanceWithColorPreview(isTemperatureColor() ? getIntent().getIntExtra("EXTRA_COLOR_TEMPERATURE", -2353) : getIntent().getIntExtra("EXTRA_COLOR_XY", -2353), false) :
                createTemperatureColorPicker();

        adapter.addFragment(colorTabFragment);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.color));

        // Page 0 is the color tab, which also covers Page.XY and a missing page extra.
        int initialPage = 0;
        if (Debugging.isDeveloper()) {
            Fragment hueTabFragment = hasColorControls(entity) ?
                    ColorPickerFragment.newInstanceWithColorPreview(isTemperatureColor() ?
                    getIntent().getIntExtra("EXTRA_COLOR_TEMPERATURE", -2353) :
                    getIntent().getIntExtra("EXTRA_COLOR_HSV", -2353), showTimerSlider) :
                    createTemperatureColorPicker();
            adapter.addFragment(hueTabFragment);
            tabLayout.addTab(tabLayout.newTab().setText("Hue"));
            // Always 1 here, since only the color tab precedes it.
            pageIndexHue = tabLayout.getTabCount() - 1;

            if (selectedPage == Page.HUE) {
                initialPage = pageIndexHue;
            }
        }

        if(entity.has(ColorEffects.class)) {
            EffectsFragment effectsFragment = new EffectsFragment();
            // Starting one effect stops the other before running it
            EffectRunner effectRunner = new EffectRunner() {
                @Override
                public void run(DiscoEffect effect) {
                    // Clearing the other model's playing flag and posting it updates that card
                    // before the new effect is sent.
                    colorLoopViewModel.effect.playing = null;
                    colorLoopViewModel.post(colorLoopViewModel);
                    AbstractColorControlActivity.this.run(effect);
                }

                @Override
                public void run(ColorLoopEffect effect) {
                    discoViewModel.effect.playing = null;
                    discoViewModel.post(discoViewModel);
                    AbstractColorControlActivity.this.run(effect);
                }
            };
            Serializable effectExtra = getIntent().getSerializableExtra("EXTRA_EFFECT");
            // The effect extra comes from IntentArgs.getEffect; whichever type it holds seeds its
            // own view model, and the other model starts from a new effect.
            discoViewModel = new DiscoViewModel(effectExtra instanceof DiscoEffect ? (DiscoEffect)effectExtra : new DiscoEffect());
            discoViewModel.callback = effectRunner;
            discoViewModel.notifyDataChanged();
            colorLoopViewModel = new ColorLoopViewModel(effectExtra instanceof ColorLoopEffect ? (ColorLoopEffect)effectExtra : new ColorLoopEffect());
            colorLoopViewModel.callback = effectRunner;
            colorLoopViewModel.notifyDataChanged();
            // Cards appear with disco first and color loop second.
            effectsFragment.adapter.viewModels = Arrays.asList(discoViewModel, colorLoopViewModel);
            effectsFragment.adapter.notifyDataSetChanged();
            adapter.addFragment(effectsFragment);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.effects));
            if (selectedPage == Page.EFFECTS) {
                // The effects tab is last, so it is index 1 without the Hue tab and index 2 with
                // it.
                initialPage = tabLayout.getTabCount() - 1;
            }
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // A single color tab hides the tab bar altogether.
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(adapter);
        // Swiping is disabled, so pages change only through tab taps; the listeners keep the tab
        // indicator and selectedPage in step with the pager.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialPage, false);
    }

    /**
     * Checks the entity's components rather than the intent.
     */
    private static boolean hasColorControls(Entity entity) {
        return entity.has(ColorControlComponent.class);
    }

    /**
     * Reads the launch flag, not the entity, so it reflects the state when the intent was built.
     */
    private boolean isTemperatureColor() {
        return getIntent().getBooleanExtra("EXTRA_IS_COLOR_TEMPERATURE", false);
    }

    /**
     * Previews the temperature extra, or -2353 when it is absent.
     */
    private Fragment createTemperatureColorPicker() {
        return ColorPickerTemperatureFragment.newInstanceWithColorPreview(getIntent().getIntExtra("EXTRA_COLOR_TEMPERATURE", -2353));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        service.releaseReference();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The gateway observer is registered only for launches that set EXTRA_SHOW_REMOTE_ICON;
        // onPause removes it under the same condition.
        if (showRemoteIcon() && gateway != null) {
            gateway.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (showRemoteIcon() && gateway != null) {
            gateway.removeObserver(this);
        }
    }

    private boolean showRemoteIcon() {
        return getIntent().getBooleanExtra("EXTRA_SHOW_REMOTE_ICON", false);
    }

    /**
     * Sticky delivery gives the last posted Gateway as soon as the observer registers, so the
     * cloud button is shown when the gateway is not reachable over LAN.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Gateway gateway) {
        if (gateway.isAccessibleByLAN()) {
            actionBar.hideCloudButton();
        } else {
            actionBar.showCloudButton();
        }
    }

    @Override
    public final void onWarningPressed() {
        //no op
    }

    @Override
    public final void onEditPressed() {
        //no op
    }

    @Override
    public final void onDonePressed() {
        //no op
    }

    /**
     * The add press shows an informational dialog about cloud communication.
     */
    @Override
    public final void onAddPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.usage_information)
                .setMessage(R.string.room_app_communicate_via_cloud)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no op
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no op
    }

    @Override
    public final void onRgbColorTouched(float hue, float saturation, int transitionTime) {
        // Value is fixed at 1. On the Hue page the HSV and transition time go through unchanged;
        // on any other page the color is converted to Yxy and transitionTime is dropped.
        Hsv hsv = new Hsv(hue, saturation, 1);
        if (selectedPage == pageIndexHue) {
            onColorTouched(hsv, transitionTime);
        } else {
            onColorTouched(Colors.convertRgbToYxy(hsv.toRgb()));
        }
    }

    @Override
    public final void onTemperatureColorTouched(float miredTemperature) {
        // The mired value is forwarded unchanged.
        onColorTouched(miredTemperature);
    }

    /**
     * Respond to the selection of a new fragment for color picking.
     */
    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
    }

    /**
     * onEntityAvailable is called once from onCreate before the tabs exist; the onColorTouched
     * overloads get Yxy, mired temperature, or HSV with transition time.
     */
    protected abstract void onEntityAvailable(Entity entity);
    protected abstract void onColorTouched(Yxy yxy);
    protected abstract void onColorTouched(float colorTemperature);
    public   abstract void onColorTouched(Hsv hsv, int transitionTime);

    /**
     * Pages are returned in addFragment order, which matches the order tabs are added, so a tab
     * index equals its page index.
     */
    private final class SectionPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public SectionPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public final void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }
}
