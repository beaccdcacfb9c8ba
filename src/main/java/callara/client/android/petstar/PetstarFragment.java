/*
 * Fragment version of the activity base. It builds a ModuleManager with the same six modules in
 * onSafeCreate and forwards fragment lifecycle steps to it. Unlike the activity, modules receive
 * the view in onSafeViewCreated before their saved state is restored in onSafeActivityCreated.
 * Destruction is reported as an activity finish. Subclasses can add modules through registerModule
 * and read them through the getters; there is no skin-module getter here. No forward checks for a
 * null manager, so each one needs onSafeCreate to have run first.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseFragment;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.BaseModule;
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

public abstract class PetstarFragment extends BaseFragment implements PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback {

    private ModuleManager mModuleManager;

	@Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The manager is given the fragment itself, not its host activity.
        mModuleManager=new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        mModuleManager.registerModule(PickerModule.class);
        mModuleManager.registerModule(SkinModule.class);
        mModuleManager.registerModule(LocationModule.class);
        mModuleManager.registerModule(ThirdShareModule.class);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Modules get the root view before super.onSafeViewCreated runs.
        mModuleManager.onActivityCreateView(view);
        super.onSafeViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restoring here happens after onActivityCreateView, the reverse of the activity, which
        // restores before any view is passed.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onSafeActivityCreated(savedInstanceState);
    }

    /**
     * Only works after onSafeCreate has created the manager; before that it throws a
     * NullPointerException.
     */
    protected void registerModule(Class<? extends BaseModule>moduleClz){
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onSafePostCreate(){
        super.onSafePostCreate();
        mModuleManager.onActivityCreate();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        mModuleManager.onActivityResume();
    }
    
    @Override
    public void onSafePause() {
        super.onSafePause();
        mModuleManager.onActivityPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mModuleManager.onActivitySaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        mModuleManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Fragment destruction is reported to the modules through onActivityFinish, after the base
        // class has handled it.
        mModuleManager.onActivityFinish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        mModuleManager.onActivityRelease();
    }
    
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

    /**
     * Empty default callbacks; subclasses override those they need.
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
     * Dismisses only a showing dialog. Any Throwable from dismiss is printed and swallowed.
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
