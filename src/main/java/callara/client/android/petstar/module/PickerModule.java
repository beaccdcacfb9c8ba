/*
 * Starts image, camera and video activities for the activity held by a ModuleManager, and turns
 * their results into calls on a PickerMediaModuleCallback. Each launch method tags its activity
 * with a request code, and onActivityResult branches on that code. Avatar picks go through a crop
 * step first. Single gallery picks and system camera shots pass through
 * PictureController.rotationPicReturnFile before they are delivered. Multi picks, in-app camera
 * shots and recorded videos are delivered as returned. The host must forward its lifecycle and
 * result calls here, and the system camera output path survives instance-state save and restore.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.inside.BlackPhotoCropActivity;
import callara.client.android.petstar.ui.media.picker.TakePictureActivity;
import callara.client.android.petstar.ui.media.video.record.FloatRecordActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerModule extends BaseModule {

    /**
     * Request code for FloatRecordActivity; its result is read in the video branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FLOAT_RECORD_VIDEO = 64016;
    /**
     * 拍照完成
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 64001;

    /**
     * 选择单个头像
     */
    private static final int REQUEST_CODE_PICKER_SINGLE_AVATAR = 64002;
    /**
     * 系统相机拍照完成
     */
    private static final int REQUEST_CODE_SYSTEM_CAMERA_PICKER = 64003;
    /**
     * 选择单个图片
     */
    private static final int REQUEST_CODE_PICKER_SINGLE_PICKER = 64004;
    /**
     * 选择多个图片
     */
    private static final int REQUEST_CODE_PICKER_MULTI_PICKER = 64005;
    /**
     * 分享
     */
    private static final int REQUEST_CODE_SHARE = 64033;
    /**
     * 剪切
     */
    private static final int REQUEST_CODE_CROP = 64049;

    /**
     * Holds only the most recently started rotation job; onActivityFinish cancels it so its
     * listener stops driving the dialog module after the activity ends.
     */
    private Controller mController;
    /**
     * Absolute path of the file handed to the system camera. makeLastCameraOutputFile sets it, the
     * system camera branch reads and then clears it, and it is saved under "LastCameraPicOutPath".
     */
    private String mLastCameraPicOutPath;

    private ModuleManager mModuleManager;
    private PickerMediaModuleCallback mPickerMediaModuleCallback;

    /**
     * Results reach these methods only on RESULT_OK with usable data, and only while the callback
     * field is non-null.
     */
    public interface PickerMediaModuleCallback {
        void onPickerImage(Uri uri);
        void onPickerImages(List<Uri> uris);
        void onPickerVideo(String path);
    }

    public PickerModule(ModuleManager moduleManager, PickerMediaModuleCallback callback) {
        this.mModuleManager = moduleManager;
        this.mPickerMediaModuleCallback = callback;
    }

    @Override
    public void onActivityCreateView(View contentView) {

    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring the path lets a camera result that arrives after the activity was
            // recreated still find the file the camera wrote.
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The key must match the one read in onActivityRestoreInstanceState.
            outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        }
    }

    @Override
    public void onActivityRelease() {
        // After release every result branch skips delivery, so later results are dropped silently.
        mPickerMediaModuleCallback = null;
    }

    /**
     * A request code that matches no branch is ignored, so results meant for other modules pass
     * through untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKER_SINGLE_AVATAR) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The selector returns its picks as URI strings under "select_result"; only
                    // the first one is used here.
                    List<String> uris = data.getStringArrayListExtra("select_result");
                    if (uris != null && !uris.isEmpty()) {
                        Uri photoUri = UriUtils.parseUri(uris.get(0));
                        if (photoUri != null) {
                            Uri thumbUri = null;
                            // The thumbnail list is optional; if it is missing or empty, the crop
                            // screen gets a null thumbUri.
                            uris = data.getStringArrayListExtra("select_result_thumb");
                            if (uris != null && !uris.isEmpty()) {
                                thumbUri = UriUtils.parseUri(uris.get(0));
                            }
                            // The crop activity reports back under REQUEST_CODE_CROP, so an avatar
                            // goes pick, then crop, then onPickerImage through the crop branch.
                            BlackPhotoCropActivity.launchForResult(mModuleManager.getActivity(), photoUri, thumbUri, REQUEST_CODE_CROP);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The in-app camera's URI is delivered as returned, with no rotation pass.
                Uri photoUri = data.getData();
                if (photoUri != null && mPickerMediaModuleCallback != null) {
                    mPickerMediaModuleCallback.onPickerImage(photoUri);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri photoUri = data.getData();
                if (photoUri != null && mPickerMediaModuleCallback != null) {
                    mPickerMediaModuleCallback.onPickerImage(photoUri);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICKER_SINGLE_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> uriStrs = data.getStringArrayListExtra("select_result");
                if (uriStrs != null && !uriStrs.isEmpty()) {
                    Uri photoUri = UriUtils.parseUri(uriStrs.get(0));
                    if (photoUri != null) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        // The URI's path is used directly as a local file path. The file the job
                        // hands to onNext, not the picked original, is what the callback receives.
                        mController = PictureController.getInstance().rotationPicReturnFile(account, new File(photoUri.getPath()), new Listener<File>() {

                            @Override
                            public void onStart(Controller controller) {
                                // The progress dialog stays up for the whole job; both onNext and
                                // onError dismiss it.
                                mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                            }

                            @Override
                            public void onNext(Controller controller, File result) {
                                mModuleManager.getDialogModule().dismissDialog();
                                // A result file that fails FileUtils.checkFile is dropped without
                                // any callback, so the caller hears nothing.
                                if (FileUtils.checkFile(result)) {
                                    if (mPickerMediaModuleCallback != null) {
                                        mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(result));
                                    }
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // On error the dialog is closed and nothing is delivered or shown
                                // to the user.
                                mModuleManager.getDialogModule().dismissDialog();
                            }

                        });
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PICKER_MULTI_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Strings that fail to parse are skipped. For example, three strings of which one
                // parses to null give a list of two. If none parse, an empty list is still
                // delivered.
                List<String> uriStrs = data.getStringArrayListExtra("select_result");
                if (uriStrs != null && !uriStrs.isEmpty()) {
                    List<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < uriStrs.size(); i++) {
                        Uri photoUri = UriUtils.parseUri(uriStrs.get(i));
                        if (photoUri != null) {
                            uris.add(photoUri);
                        }
                    }
                    if (mPickerMediaModuleCallback != null) {
                        mPickerMediaModuleCallback.onPickerImages(uris);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SYSTEM_CAMERA_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty path, such as when no output file could be made, means there is no file
                // to process.
                if (!TextUtils.isEmpty(mLastCameraPicOutPath)) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // The camera wrote to the path prepared before launch, so that file is rotated
                    // and the resulting file is delivered.
                    mController = PictureController.getInstance().rotationPicReturnFile(account, new File(mLastCameraPicOutPath), new Listener<File>() {

                        @Override
                        public void onStart(Controller controller) {
                            mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                        }

                        @Override
                        public void onNext(Controller controller, File result) {
                            mModuleManager.getDialogModule().dismissDialog();
                            if (FileUtils.checkFile(result)) {
                                if (mPickerMediaModuleCallback != null) {
                                    mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(result));
                                }
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mModuleManager.getDialogModule().dismissDialog();
                        }

                    });
                }
            }
            // Cleared whatever the result code, so a cancelled capture leaves no stale path for a
            // later request.
            mLastCameraPicOutPath = null;
        } else if (requestCode == REQUEST_CODE_FLOAT_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The recorder returns the video file path as a string under the "data" extra.
                String videoPath = data.getStringExtra("data");
                if (!TextUtils.isEmpty(videoPath)) {
                    if (mPickerMediaModuleCallback != null) {
                        mPickerMediaModuleCallback.onPickerVideo(videoPath);
                    }
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "PickerModule";
    }

    /**
     * Each launch method only starts an activity; its outcome comes back through onActivityResult
     * under the matching request code.
     */
    public void launchTakePictureForResult() {
        TakePictureActivity.launchForResult(mModuleManager.getActivity(), REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * This uses the same single-selector launch as launchPickerForResult, but the request code
     * sends the pick to the crop flow instead of the rotation flow.
     */
    public void launchPickerToAvatarForResult() {
        MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_AVATAR);
    }

    /**
     * The output path is recorded before the camera starts so the result branch can find the file.
     * One toast appears when no app can handle the capture intent, and another when no output file
     * could be made.
     */
    public void launchSystemCameraToPictureForResult() {
        File lastCameraOutputFile = makeLastCameraOutputFile();
        if (lastCameraOutputFile != null) {
            Intent intent = IntentUtils.photoCapture(mModuleManager.getActivity(), lastCameraOutputFile.getAbsolutePath());
            if (IntentUtils.isIntentAvailable(mModuleManager.getActivity(), intent)) {
                mModuleManager.getActivity().startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA_PICKER);
            } else {
                ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_788), Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_691));
        }
    }

    public void launchPickerForResult() {
        MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_PICKER);
    }

    /**
     * count and selecteds are passed straight to the selector; the chosen URIs come back in the
     * multi-pick branch as a list.
     */
    public void launchMultilPickerForResult(int count, ArrayList<String> selecteds){
        MultiMediaSelectorActivity.launchMultiForResult(mModuleManager.getActivity(), count, selecteds, 0, REQUEST_CODE_PICKER_MULTI_PICKER);
    }

    /**
     * This starts the share screen without a request code, so no result for it is handled here.
     */
    public void launchToShare(long publicPetId, boolean isNotChangePet) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNotChangePet", isNotChangePet);
        bundle.putLong("defaultPetId", publicPetId);
        SharePublishActivity.launch(mModuleManager.getActivity(), bundle);
    }

    /**
     * The recorded video's path arrives in the REQUEST_CODE_FLOAT_RECORD_VIDEO branch.
     */
    public void launchRecordChatVideo() {
        FloatRecordActivity.launchForResult(mModuleManager.getActivity(), REQUEST_CODE_FLOAT_RECORD_VIDEO);
    }

    /**
     * Each call replaces the pending path, and it is cleared when the file store returns null, so
     * calling this outside a camera launch discards any capture in progress.
     */
    public File makeLastCameraOutputFile() {
        Account account = AccountManager.getInstance().getLoginAccount();
        File outFile = account.getFileStoreManager().makeSystemCameraOutputFile();
        if (outFile != null) {
            mLastCameraPicOutPath = outFile.getAbsolutePath();
        } else {
            mLastCameraPicOutPath = null;
        }
        return outFile;
    }
}
