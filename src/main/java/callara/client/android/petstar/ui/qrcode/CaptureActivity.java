/*
 * Two inputs feed handleContent. One is a picked image, decoded off the UI thread by decode using
 * ZXing; the other is text typed into the input field. handleContent always shows the text in
 * mResultView. App-command strings go to DraviDorCommandHandlers, and the screen closes if that
 * reports success. http and https links open in PublicWebViewActivity and the screen closes; any
 * other text stays shown. A picture with no readable code shows a toast instead.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

/**
 * Reads a QR code from a picture the user picks (or from a code typed in) and opens what it
 * names: an app command (youchong://...) through the command handlers, a web link in the web
 * page screen, anything else is shown as text.
 */
public class CaptureActivity extends PetstarActivity {

    private static final String TAG = "CaptureActivity";

    private TextView mResultView;
    private EditText mInputView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.capture_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mResultView = (TextView) findViewById(R.id.result);
        mInputView = (EditText) findViewById(R.id.input);
        findViewById(R.id.pick_image).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchPickerForResult();
            }
        });
        findViewById(R.id.open_input).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The typed text is trimmed, so blank input does nothing because handleContent
                // returns on empty content.
                handleContent(mInputView.getText().toString().trim());
            }
        });
    }

    @Override
    public void onPickerImage(final Uri uri) {
        // A null uri is ignored with no toast.
        if (uri == null) {
            return;
        }
        // Loading and scanning the whole bitmap runs in the background. The outcome is posted back
        // with runOnUiThread because the toast and views must be touched on the UI thread.
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String content = decode(uri.getPath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (content == null) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.capture_not_found));
                        } else {
                            handleContent(content);
                        }
                    }
                });
            }
        });
    }

    /**
     * Null when the file is no picture or holds no readable code.
     */
    static String decode(String path) {
        // decodeFile yields null for a missing or unreadable file, which becomes a null result
        // here.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel; for example, a 1000 by 1000 picture needs 1,000,000 ints,
            // about 4 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // RGBLuminanceSource turns the pixels into brightness, HybridBinarizer turns that into
            // black and white, and MultiFormatReader tries every format it supports.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap).getText();
        } catch (Exception e) {
            LogUtils.w(TAG, "no code in " + path);
            return null;
        } finally {
            // recycle in finally frees the pixel memory on both success and failure; the bitmap
            // must not be used afterwards.
            bitmap.recycle();
        }
    }

    private void handleContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        mResultView.setText(content);
        // If the command handler returns false, the screen stays open showing the text.
        if (content.startsWith("youchong://")) {
            if (new DraviDorCommandHandlers(getActivity()).executeCommand(content)) {
                finish();
            }
        } else if (content.startsWith("http://") || content.startsWith("https://")) {
            // The link is passed with an empty title, and the scanner closes once the web screen
            // is started.
            PublicWebViewActivity.launch(getActivity(), content, "");
            finish();
        }
    }
}
