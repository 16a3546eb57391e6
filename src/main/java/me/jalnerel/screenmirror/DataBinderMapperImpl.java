/*
 * Turns a layout resource id and its inflated root view into the matching generated binding class,
 * and maps tag strings and binding variable ids back to names. getDataBinder first converts the
 * resource id to a local index from 1 to 8 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that
 * the root view's tag is the exact "layout/<name>_0" string before it constructs the binding.
 * getLayoutId goes the other way, from tag to resource id, through a holder map.
 * collectDependencies adds the base-adapters mapper so that bindings it knows about can be
 * resolved alongside these.
 */
package me.jalnerel.screenmirror;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jalnerel.screenmirror.databinding.ActivityFeedbackBindingImpl;
import me.jalnerel.screenmirror.databinding.ActivityMainBindingImpl;
import me.jalnerel.screenmirror.databinding.ActivityOnboardingBindingImpl;
import me.jalnerel.screenmirror.databinding.ActivitySettingsBindingImpl;
import me.jalnerel.screenmirror.databinding.FragmentOnboardingApiCheckBindingImpl;
import me.jalnerel.screenmirror.databinding.FragmentOnboardingBindingImpl;
import me.jalnerel.screenmirror.databinding.FragmentOnboardingConnectDeviceBindingImpl;
import me.jalnerel.screenmirror.databinding.FragmentUpdateBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
     * only mean "not a layout of this module".
     */
    private static final int LAYOUT_ACTIVITYFEEDBACK = 1;
    private static final int LAYOUT_ACTIVITYMAIN = 2;
    private static final int LAYOUT_ACTIVITYONBOARDING = 3;
    private static final int LAYOUT_ACTIVITYSETTINGS = 4;
    private static final int LAYOUT_FRAGMENTONBOARDING = 5;
    private static final int LAYOUT_FRAGMENTONBOARDINGAPICHECK = 6;
    private static final int LAYOUT_FRAGMENTONBOARDINGCONNECTDEVICE = 7;
    private static final int LAYOUT_FRAGMENTUPDATE = 8;
    /**
     * Filled in the static block below, one entry per local index, so its capacity of 8 is exactly
     * enough.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    /**
     * Holder class: Java initializes it, and so fills the map, only on the first call to
     * convertBrIdToString.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(9);

        private InnerBrLookup() {
        }

        static {
            // Keys must match the BR constants. Ids 7 and 8 are kept apart because "viewModel" and
            // "viewmodel" are different variable names.
            sKeys.put(0, "_all");
            sKeys.put(1, "activity");
            sKeys.put(2, "fragment");
            sKeys.put(3, "hasCanvas");
            sKeys.put(4, "isLoadingCanvas");
            sKeys.put(5, "steamingBtmText");
            sKeys.put(6, "versionName");
            sKeys.put(7, "viewModel");
            sKeys.put(8, "viewmodel");
        }
    }

    /**
     * Maps each root-view tag string to its layout resource id. Like the BR lookup, it is built
     * lazily on first use.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(8);

        private InnerLayoutIdLookup() {
        }

        static {
            sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
            sKeys.put("layout/activity_main_0", R.layout.activity_main);
            sKeys.put("layout/activity_onboarding_0", R.layout.activity_onboarding);
            sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
            sKeys.put("layout/fragment_onboarding_0", R.layout.fragment_onboarding);
            sKeys.put("layout/fragment_onboarding_api_check_0", R.layout.fragment_onboarding_api_check);
            sKeys.put("layout/fragment_onboarding_connect_device_0", R.layout.fragment_onboarding_connect_device);
            sKeys.put("layout/fragment_update_0", R.layout.fragment_update);
        }
    }

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_api_check, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_connect_device, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_update, 8);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.activity_main gives 2. A layout from elsewhere gives 0 and falls
        // through to the null return at the end.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The binding is only built if the view carries its layout tag. A known layout whose
            // root has no tag throws the RuntimeException below instead of returning null.
            Object tag = view.getTag();
            if (tag != null) {
                // Each case accepts exactly one tag string. A tag for a different layout, or any
                // other value, throws IllegalArgumentException with the received tag in the
                // message.
                switch (localizedLayoutId) {
                    case 1:
                        if ("layout/activity_feedback_0".equals(tag)) {
                            return new ActivityFeedbackBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
                    case 2:
                        if ("layout/activity_main_0".equals(tag)) {
                            return new ActivityMainBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                    case 3:
                        if ("layout/activity_onboarding_0".equals(tag)) {
                            return new ActivityOnboardingBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
                    case 4:
                        if ("layout/activity_settings_0".equals(tag)) {
                            return new ActivitySettingsBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
                    case 5:
                        if ("layout/fragment_onboarding_0".equals(tag)) {
                            return new FragmentOnboardingBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
                    case 6:
                        if ("layout/fragment_onboarding_api_check_0".equals(tag)) {
                            return new FragmentOnboardingApiCheckBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_onboarding_api_check is invalid. Received: " + tag);
                    case 7:
                        if ("layout/fragment_onboarding_connect_device_0".equals(tag)) {
                            return new FragmentOnboardingConnectDeviceBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_onboarding_connect_device is invalid. Received: " + tag);
                    case 8:
                        if ("layout/fragment_update_0".equals(tag)) {
                            return new FragmentUpdateBindingImpl(component, view);
                        }
                        throw new IllegalArgumentException("The tag for fragment_update is invalid. Received: " + tag);
                    default:
                        // Reached only if the lookup held an index outside 1 to 8, which the
                        // static block never stores.
                        return null;
                }
            }
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty view array returns null before any lookup.
        if (views == null) {
            return null;
        }
        if (views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // No case here builds a binding from several views. An unknown layout, or a known one
        // whose first view has a tag, returns null; only an untagged first view of a known layout
        // throws.
        if (localizedLayoutId <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag or an unknown tag returns 0. For example, "layout/fragment_update_0" returns
        // R.layout.fragment_update.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id with no entry, such as 9.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
