/*
 * Connects the activity_main views to four variables. A MainActivity supplies onSetting and
 * onStartClicked as the click handlers of the settings and start buttons, and a String LiveData
 * becomes the start button's text. Setters and LiveData callbacks set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears the flags under the lock and updates
 * only the views whose bits are set. The two Boolean LiveData variables are stored, but no binding
 * reads them.
 */
package me.jalnerel.screenmirror.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.MutableLiveData;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.widget.LayoutDrawView;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Lists the views found by id and their slots in the sixteen-slot array; slots 0, 1 and 2
        // (the root, the start button and the settings button) are not listed, and they are the
        // three views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hint_view, 3);
        sViewsWithIds.put(R.id.linearLayout, 4);
        sViewsWithIds.put(R.id.move_layout, 5);
        sViewsWithIds.put(R.id.rotate_layout, 6);
        sViewsWithIds.put(R.id.disable_layout, 7);
        sViewsWithIds.put(R.id.mirror_layout, 8);
        sViewsWithIds.put(R.id.discard_layout, 9);
        sViewsWithIds.put(R.id.remove_token, 10);
        sViewsWithIds.put(R.id.new_device, 11);
        sViewsWithIds.put(R.id.save_layout, 12);
        sViewsWithIds.put(R.id.layout_draw, 13);
        sViewsWithIds.put(R.id.controller_list_fragment, 14);
        sViewsWithIds.put(R.id.tips, 15);
    }

    /**
     * Each listener is created once and reused; a rebind only points it at the current activity.
     */
    @Nullable
    private OnClickListenerImpl mActivityOnSettingAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl1 mActivityOnStartClickedAndroidViewViewOnClickListener;

    public ActivityMainBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots handled by onFieldChange: slot 0 for the text and
        // slots 1 and 2 for the Boolean variables.
        super(bindingComponent, root, 3
                , (FragmentContainerView) bindings[14]
                , (CheckBox) bindings[7]
                , (Button) bindings[9]
                , bindings[3] != null ? DpadInstructionBinding.bind((View) bindings[3]) : null
                , (LayoutDrawView) bindings[13]
                , (LinearLayout) bindings[4]
                , (ConstraintLayout) bindings[0]
                , (CheckBox) bindings[8]
                , (CheckBox) bindings[5]
                , (Button) bindings[11]
                , (Button) bindings[10]
                , (CheckBox) bindings[6]
                , (Button) bindings[12]
                , (ImageButton) bindings[2]
                , (Button) bindings[1]
                , (TextView) bindings[15]
        );
        this.mainRoot.setTag(null);
        this.setting.setTag(null);
        this.startMirror.setTag(null);
        setRootTag(root);
        // invalidateAll sets bit 0x10, which both masks in executeBindings include, so the first
        // pass binds the listeners and the text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 lies outside the four per-variable bits and marks a full refresh.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 5, 4, 3 and 1 select the four variables; any other id returns false, so the caller
        // knows the value was not taken.
        if (5 == variableId) {
            setSteamingBtmText((MutableLiveData<String>) variable);
        }
        else if (4 == variableId) {
            setIsLoadingCanvas((MutableLiveData<Boolean>) variable);
        }
        else if (3 == variableId) {
            setHasCanvas((MutableLiveData<Boolean>) variable);
        }
        else if (1 == variableId) {
            setActivity((MainActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSteamingBtmText(@Nullable MutableLiveData<String> SteamingBtmText) {
        // Registers this binding as the observer of the new LiveData in slot 0, replacing any
        // earlier one, so later value changes reach onChangeSteamingBtmText.
        updateLiveDataRegistration(0, (MutableLiveData<String>) SteamingBtmText);
        this.mSteamingBtmText = SteamingBtmText;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 5 is the same id that setVariable maps to this variable.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setIsLoadingCanvas(@Nullable MutableLiveData<Boolean> IsLoadingCanvas) {
        // Only stored: no observer is registered and no flag is set, so no rebind follows.
        this.mIsLoadingCanvas = IsLoadingCanvas;
    }

    @Override
    public void setHasCanvas(@Nullable MutableLiveData<Boolean> HasCanvas) {
        this.mHasCanvas = HasCanvas;
    }

    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        // Bit 0x8 makes the next executeBindings reassign both click listeners.
        this.mActivity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; the boolean returned tells
        // the base class whether the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSteamingBtmText((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeIsLoadingCanvas((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeHasCanvas((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSteamingBtmText(MutableLiveData<String> SteamingBtmText, int fieldId) {
        // fieldId 0 is a change of the LiveData's whole value; any other id is ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeIsLoadingCanvas(MutableLiveData<Boolean> IsLoadingCanvas, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Neither mask in executeBindings tests bit 0x2, so this change updates no view.
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onChangeHasCanvas(MutableLiveData<Boolean> HasCanvas, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means a change that arrives during this
        // pass sets new bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String steamingBtmTextGetValue = null;
        OnClickListenerImpl activityOnSettingAndroidViewViewOnClickListen = null;
        OnClickListenerImpl1 activityOnStartClickedAndroidViewViewOnClickListen = null;
        MutableLiveData<String> steamingBtmText = mSteamingBtmText;
        MainActivity activity = mActivity;

        // 0x18 covers the activity bit 0x8 and the full-refresh bit 0x10. Example: after
        // setActivity alone the flags are 0x8. Since 0x8 & 0x18 is nonzero, the listeners are
        // rebuilt, while 0x8 & 0x11 is zero, so the text is left alone.
        if ((dirtyFlags & 0x18L) != 0) {

                // With a null activity both locals stay null, so the buttons lose their click
                // listeners below.
                if (activity != null) {
                    // read activity::onSetting
                    activityOnSettingAndroidViewViewOnClickListen = (((mActivityOnSettingAndroidViewViewOnClickListener == null) ? (mActivityOnSettingAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnSettingAndroidViewViewOnClickListener).setValue(activity));
                    // read activity::onStartClicked
                    activityOnStartClickedAndroidViewViewOnClickListen = (((mActivityOnStartClickedAndroidViewViewOnClickListener == null) ? (mActivityOnStartClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mActivityOnStartClickedAndroidViewViewOnClickListener).setValue(activity));
                }
        }
        if ((dirtyFlags & 0x11L) != 0) {

                // The text stays null when no LiveData is set or the LiveData holds no value yet.
                if (steamingBtmText != null) {
                    // read SteamingBtmText.getValue()
                    steamingBtmTextGetValue = steamingBtmText.getValue();
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.setting.setOnClickListener(activityOnSettingAndroidViewViewOnClickListen);
            this.startMirror.setOnClickListener(activityOnStartClickedAndroidViewViewOnClickListen);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // The text goes on the start button, the same view that receives the onStartClicked
            // listener.
            TextViewBindingAdapter.setText(this.startMirror, steamingBtmTextGetValue);
        }
    }

    /**
     * Forwards clicks to the current activity's onSetting; setValue returns null for a null
     * activity, so the button gets no listener at all.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private MainActivity value;
        public OnClickListenerImpl setValue(MainActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onSetting(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding clicks to onStartClicked instead.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private MainActivity value;
        public OnClickListenerImpl1 setValue(MainActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onStartClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): steamingBtmText
        flag 1 (0x2L): isLoadingCanvas
        flag 2 (0x4L): hasCanvas
        flag 3 (0x8L): activity
    flag mapping end*/
}
