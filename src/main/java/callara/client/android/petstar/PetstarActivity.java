/*
 * Base activity that forwards its lifecycle to a ModuleManager holding the dialog, UI, picker,
 * skin, location and third-party-share modules. onSafeCreate builds the manager, registers the six
 * modules and restores their saved state. Later steps pass it content views, post-create, resume,
 * pause, state saving, activity results, finish and release. Subclasses reach modules through the
 * getters and override the empty picker and location callbacks they care about. Several forwards
 * guard against a null manager, for calls that may arrive before onSafeCreate has built it.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvStickyHeaderAdapter;

import java.util.List;

public abstract class PetstarActivity extends BaseActivity implements
		PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback, LayoutInflaterFactory {

	/**
	 * Created in onSafeCreate. setContentView, post-create, resume and the module getters use it
	 * without a null check, so they need onSafeCreate to have run.
	 */
	private ModuleManager mModuleManager;

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		mModuleManager=new ModuleManager(this);
		mModuleManager.registerModule(DialogModule.class);
		mModuleManager.registerModule(UIModule.class);
		mModuleManager.registerModule(PickerModule.class);
		mModuleManager.registerModule(SkinModule.class);
		mModuleManager.registerModule(LocationModule.class);
		mModuleManager.registerModule(ThirdShareModule.class);
		// Restoring right after registration lets every module read its saved state before any
		// content view is handed over.
		mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Only views inflated with attributes are offered to the modules. The manager's result is
		// ignored, so super always creates the returned view.
		if (attrs != null && mModuleManager != null) {
			mModuleManager.onCreateView(parent,name,context,attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// After inflating by resource id, the layout root is the first child of
		// android.R.id.content. That root is handed to the modules, matching the view the other
		// two overloads pass.
		View view=mModuleManager.getActivity().findViewById(android.R.id.content);
		if(view!=null&&view instanceof ViewGroup){
			ViewGroup viewGroup=(ViewGroup)view;
			View child=viewGroup.getChildAt(0);
			if(child!=null) {
				mModuleManager.onActivityCreateView(child);
			}
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		mModuleManager.onActivityCreateView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view,layoutParams);
		mModuleManager.onActivityCreateView(view);
	}

	@Override
	protected void onSafePostCreate(){
		super.onSafePostCreate();
		// Modules are told the activity is created only after the base class finishes its own
		// post-create work.
		mModuleManager.onActivityCreate();
	}

	@Override
	protected void onSafeResume() {
		super.onSafeResume();
		mModuleManager.onActivityResume();
	}
	
	@Override
	protected void onSafePause() {
		super.onSafePause();
		if(mModuleManager!=null) {
			mModuleManager.onActivityPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mModuleManager!=null) {
			mModuleManager.onActivitySaveInstanceState(outState);
		}
	}

	@Override
	protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
		super.onSafeActivityResult(requestCode, resultCode, data);
		if(mModuleManager!=null) {
			mModuleManager.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	public void finish() {
		// Modules hear about finishing after super.finish() has been requested.
		super.finish();
		if(mModuleManager!=null) {
			mModuleManager.onActivityFinish();
		}
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		if(mModuleManager!=null) {
			mModuleManager.onActivityRelease();
		}
	}
	
	/**
	 * Each of the three overloads releases one adapter type and ignores null, so callers may pass
	 * adapters that were never created.
	 */
	public void releaseCommonAdapter(CommonAdapter adapter){
		if(adapter != null) {
			adapter.release();
		}
	}
	
	public void releaseCommonAdapter(CommonRcvAdapter adapter){
		if(adapter != null) {
			adapter.release();
		}
	}
	
	public void releaseCommonAdapter(CommonRcvStickyHeaderAdapter adapter){
		if(adapter != null) {
			adapter.release();
		}
	}

	public DialogModule getDialogModule() {
		return mModuleManager.getDialogModule();
	}
	
	public LocationModule getLocationModule() {
		return mModuleManager.getLocationModule();
	}

	public ThirdShareModule getThirdShareModule() {
		return mModuleManager.getThirdShareModule();
	}

	public PickerModule getPickerModule(){
		return mModuleManager.getPickerModule();
	}

	public UIModule getUIModule(){
		return mModuleManager.getUIModule();
	}

	public SkinModule getSkinModule(){
		return mModuleManager.getSkinModule();
	}

	/**
	 * Empty default callbacks, so subclasses override only the picker and location events they
	 * use.
	 */
	@Override
	public void onPickerImage(Uri photoUri) {

	}

	@Override
	public void onPickerImages(List<Uri> photoUris) {

	}

	@Override
	public void onPickerVideo(String videoYuv) {

	}

	@Override
	public void onCheckGpsDisEnable() {

	}

	@Override
	public void onCheckGpsEnable() {

	}

	@Override
	public void onGPSChangeEnable() {

	}

	@Override
	public void onGetClientLocation(ClientLatLng clientLatLng, boolean isSaveLoaction) {

	}

	@Override
	public void onGetClientLocation(ClientLocation clientLocation, boolean isSaveLoaction) {

	}

	@Override
	public void onGetClientLocationError(ClientException exception) {

	}

	/**
	 * Dismisses a dialog only while it is showing. Any Throwable from dismiss is printed and
	 * swallowed rather than crashing the caller.
	 */
	public void dissmissDialog(MaterialDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			}catch (Throwable throwable){
				throwable.printStackTrace();
			}
		}
	}
}
