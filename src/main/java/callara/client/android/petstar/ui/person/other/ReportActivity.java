/*
 * Sends a report about an item or user: the user picks one of ten reasons, may add text, and
 * submits through BusinessControllers.report with the type and id from the intent. When opened
 * through launchReportChat, the submit button first loads up to ten recent chat messages with the
 * reported user from MessagingController and attaches them. The report is sent whether that load
 * succeeds or fails. On success a toast is shown and the screen closes; on failure a toast is
 * shown and the screen stays open.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends PetstarActivity {

    /**
     * Type codes passed in the "type" extra and forwarded unchanged to the report request.
     */
    public static final int REPORT_SHARE = 1;
    public static final int REPORT_USER = 2;
    public static final int REPORT_EXPERTHELP = 3;
    public static final int REPORT_ADOPT = 5;
    public static final int REPORT_MATE = 6;
    public static final int REPORT_MOMENTSPOST = 7;

    private PetstarEditText mEditText;
    private long mReportId;
    private int mType;
    private int mReportType;
    private boolean mIsReportChat;
    /**
     * Sized to match textViewIds; the view at index i stands for reason code i + 1.
     */
    private TextView[] textView = new TextView[10];
    private Controller mController;
    private int[] textViewIds = new int[]{
            R.id.textview1,
            R.id.textview2,
            R.id.textview3,
            R.id.textview4,
            R.id.textview5,
            R.id.textview6,
            R.id.textview7,
            R.id.textview8,
            R.id.textview9,
            R.id.textview10,
    };

    /**
     * Chat messages attached to a chat report; the list is empty for other reports.
     */
    private ArrayList<ReportMessageBean> mChatMessages = new ArrayList<>();

    /**
     * Plain report with no chat messages attached.
     */
    public static void launch(Activity activity, long reportId, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId).putExtra("type", type).putExtra("isReportChat", false);
            activity.startActivity(intent);
        }
    }

    /**
     * The reportId here is the other user's uid, since loadMessageData uses it as the chat target.
     */
    public static void launchReportChat(Activity activity, long reportId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId).putExtra("type", REPORT_USER).putExtra("isReportChat", true);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mReportId = getIntent().getLongExtra("reportId", -1);
        mType = getIntent().getIntExtra("type", -1);
        mIsReportChat = getIntent().getBooleanExtra("isReportChat", false);
        // Missing extras default to -1, so a screen opened without an id or type closes at once.
        if (mReportId <= 0 || mType <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_report);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_742));

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        // The prompt appears only for chat reports.
        prompt.setVisibility(mType == REPORT_USER && mIsReportChat ? View.VISIBLE : View.GONE);

        mEditText = (PetstarEditText) findViewById(R.id.edit_view);

        for (int i = 0; i < textViewIds.length; i++) {
            textView[i] = (TextView) findViewById(textViewIds[i]);
            textView[i].setOnClickListener(mOnClickListener);
        }

        // Reason 1 is preselected, so a report always carries a reason even if none is tapped.
        mReportType = 1;
        textView[0].setSelected(true);

        TextView mSubmitTv = (TextView) findViewById(R.id.submit);
        mSubmitTv.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Chat reports must collect messages first, and report() then runs from the
                // message callback.
                if (mType == REPORT_USER && mIsReportChat) {
                    loadMessageData();
                } else {
                    report();
                }
            }
        });
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Clears every selection and then selects the tapped view; tapping textview3 sets
            // mReportType to 3.
            for (int j = 0; j < textViewIds.length; j++) {
                textView[j].setSelected(false);
                if (textView[j].getId() == v.getId()) {
                    textView[j].setSelected(true);
                    mReportType = j + 1;
                }
            }
        }
    };

    private synchronized void loadMessageData() {
        UserBean targetUser = new UserBean();
        targetUser.uid = mReportId;

        // The 0 and 10 arguments limit the fetch; each message is then inserted at index 0, which
        // reverses the order of the returned list.
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), targetUser, 0, 10, new Listener<List<MessageModel>>() {
            @Override
            public void onNext(Controller controller, List<MessageModel> result) {
                if (result != null && !result.isEmpty()) {
                    for (MessageModel model : result) {
                        ReportMessageBean bean = new ReportMessageBean();
                        bean.msgid = model.getMessageId();
                        bean.uid = model.get_id();
                        bean.targetid = model.getTargetId();
                        bean.type = model.getType();
                        bean.msgtype = model.getTargetType();
                        bean.datetime = model.getTime();
                        bean.content = model.getMsg();
                        bean.attachment = model.getAttachmentBackUp();
                        mChatMessages.add(0, bean);
                    }
                }
                // The report is sent even when no messages came back.
                report();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failed message load still sends the report, just without chat messages.
                report();
            }
        });
    }

    private void report() {
        // A repeated submit cancels the earlier request, so only the latest one can toast or close
        // the screen.
        cancelController(mController);
        mController = BusinessControllers.getInstance().report(getLoginAccount(), mType, mReportId,
                mEditText.getText().toString().trim(), mReportType, mChatMessages, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        if (result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1096));
                            finish();
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
                    }
                });
        registController(mController);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancelling on release keeps a late response from showing a toast after the screen is
        // gone.
        cancelController(mController);
    }
}
