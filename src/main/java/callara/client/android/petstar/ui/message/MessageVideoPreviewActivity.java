/*
 * Shows one video message full screen. launch puts the message in the Intent under the "video"
 * key, and onSafeCreate reads it back and passes it to the video view. The screen closes when the
 * root view is tapped, or at once if no message arrived.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.entity.VideoMessage;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class MessageVideoPreviewActivity extends PetstarActivity {

    private VideoMessage mVideoMessage;

    public static void launch(Activity activity, VideoMessage message){
        if(activity != null){
            activity.startActivity(new Intent(activity, MessageVideoPreviewActivity.class)
                    .putExtra("video", message));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mVideoMessage = (VideoMessage) getIntent().getSerializableExtra("video");
        // With no message there is nothing to play, so the activity finishes before its layout is
        // inflated and before any view lookups.
        if (mVideoMessage == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_video_message_preview);
        
        MessageVideoView messageVideoView = (MessageVideoView) findViewById(R.id.videoview);
        messageVideoView.setupVideoMessageBean(mVideoMessage, false, false);

        View rootView = findViewById(R.id.root);
        // A tap anywhere on the root layout dismisses the preview.
        rootView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
