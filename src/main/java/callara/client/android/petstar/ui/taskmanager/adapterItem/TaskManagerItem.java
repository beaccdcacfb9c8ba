/*
 * Renders one task-limit card that shows one or two tasks from model.limitList, plus a coin total.
 * Each task gets a finish count, a limit or no-limit label and a progress bar. onBindViews looks
 * up the views once, and onUpdateViews reads the first entry whenever the list is non-empty. It
 * reads the second only when the list has exactly two entries, then greys the card and shows the
 * fixed image once the limits are reached. A static screen width, read once when the class loads,
 * sets the card width as a fraction of the screen that depends on how many tasks it shows.
 */
package callara.client.android.petstar.ui.taskmanager.adapterItem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TaskManagerLimitBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class TaskManagerItem extends AdapterItem<TaskManagerLimitBean> {
    private FixedTextView mCoinTv; // 金币数量
    private FixedTextView mTaskNameTv; // 第一项任务名称
    private FixedTextView mTaskLimitNumTv; // 第一项任务上限次数或者无上限
    private FixedTextView mTaskFinishNumTv; // 第一项任务完成次数

    private FixedTextView mTaskFinishNum2Tv; // 第二项任务完成次数
    private FixedTextView mTaskName2Tv; // 第二项任务名称
    private FixedTextView mTaskLimitNum2Tv; // 第二项任务上限次数或者无上限

    private ProgressBar mTaskProgress; // 第一项任务进度条
    private ProgressBar mTaskProgress2; // 第二项任务进度条

    private LinearLayout mTaskLayout2; // 第二项任务布局

    private ImageView mFixedIv; // 任务完成上限时显示的图片

    /**
     * Read once at class load from the application context; a later change of screen width is not
     * reflected here.
     */
    private static int mScreenWidth = ScreenUtils.getScreenWidth(BaseApplication.app);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_task_manager_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mCoinTv = (FixedTextView) root.findViewById(R.id.coinTextView);
        mTaskNameTv = (FixedTextView) root.findViewById(R.id.taskName);
        mTaskLimitNumTv = (FixedTextView) root.findViewById(R.id.taskLimitNum);
        mTaskFinishNumTv = (FixedTextView) root.findViewById(R.id.taskfinishNum);
        mTaskFinishNum2Tv = (FixedTextView) root.findViewById(R.id.taskfinishNum2);
        mTaskName2Tv = (FixedTextView) root.findViewById(R.id.taskName2);
        mTaskLimitNum2Tv = (FixedTextView) root.findViewById(R.id.taskLimitNum2);
        mTaskProgress = (ProgressBar) root.findViewById(R.id.taskProgress);
        mTaskProgress2 = (ProgressBar) root.findViewById(R.id.taskProgress2);
        mTaskLayout2 = (LinearLayout) root.findViewById(R.id.taskLayout2);
        mFixedIv = (ImageView) root.findViewById(R.id.fixedIv);
    }

    @Override
    public void onUpdateViews(TaskManagerLimitBean model, int position) {
        super.onUpdateViews(model, position);
        List<TaskManagerLimitBean.TaskManagerLimitListBean> limitList = model.limitList;
        // A null or empty list leaves every view unchanged.
        if (limitList != null) {
            int len = limitList.size();
            if (len > 0) {
                TaskManagerLimitBean.TaskManagerLimitListBean taskBean = limitList.get(0);
                String mTaskNameString;// 第一项任务名称
                //获取第一个任务的名称和金币数
                String taskName = taskBean.taskName;
                int coinCount = taskBean.coinCount;
                // Name joined with the coin reward, e.g. taskName "Walk" with coinCount 5 gives
                // "Walk+5"; only the single-task card shows this joined form.
                mTaskNameString = taskName + "+" + coinCount;
                String mTaskLimitNumString;// 限制的任务次数

                // A limit of -1 means no upper limit: the label uses the no_upper_limit string,
                // and the bar becomes INVISIBLE, which keeps its space in the layout.
                if (taskBean.limit == -1) {
                    mTaskLimitNumString = "/" + PetStringUtil.getString(R.string.no_upper_limit);
                    mTaskProgress.setVisibility(View.INVISIBLE);
                } else {
                    mTaskLimitNumString = "/" + taskBean.limit;
                    mTaskProgress.setVisibility(View.VISIBLE);
                }
                mTaskFinishNumTv.setText(String.valueOf(taskBean.finishCount));
                mTaskLimitNumTv.setText(mTaskLimitNumString);
                mTaskProgress.setMax(taskBean.limit);
                mTaskProgress.setProgress(taskBean.finishCount);

                // Stays "+0" when the list has more than two entries, since neither branch below
                // runs then; the background, fixed image and width also keep their previous state
                // in that case.
                String mCoinCountString = "+0";// 得到的金币数量

                // With two tasks the first name is shown without its coin reward, and the second
                // task's layout is made visible.
                if (len == 2) {
                    mTaskNameTv.setText(taskName);
                    mTaskLayout2.setVisibility(View.VISIBLE);
                    String mTaskLimitNum2String;// 第二项任务上限次数或者无上限
                    TaskManagerLimitBean.TaskManagerLimitListBean taskBean2 = limitList.get(1); //获取第二个任务
                    mTaskName2Tv.setText(taskBean2.taskName);
                    if (taskBean2.limit == -1) {
                        mTaskLimitNum2String = "/" + PetStringUtil.getString(R.string.no_upper_limit);
                        mTaskProgress2.setVisibility(View.INVISIBLE);
                    } else {
                        mTaskLimitNum2String = "/" + taskBean2.limit;
                        mTaskProgress2.setVisibility(View.VISIBLE);
                    }
                    mTaskLimitNum2Tv.setText(mTaskLimitNum2String);
                    mTaskFinishNum2Tv.setText(String.valueOf(taskBean2.finishCount));
                    mTaskProgress2.setMax(taskBean2.limit);
                    mTaskProgress2.setProgress(taskBean2.finishCount);
                    // The card counts as complete only when both limits are finite and both finish
                    // counts reach them; the coin text then shows the first task's coinCount once,
                    // e.g. coinCount 5 gives "+5", not a product with finishCount.
                    if (taskBean2.finishCount >= taskBean2.limit && taskBean2.limit != -1 &&
                            taskBean.limit != -1 && taskBean.finishCount >= taskBean.limit) {// 两项任务都不是无限次且都完成上限  显示第一项得到的金币
                        mCoinCountString = "+" + coinCount;
                        root.setBackgroundResource(R.drawable.corners_e7e7e7_6_background);
                        mFixedIv.setVisibility(View.VISIBLE);
                    } else {
                        root.setBackgroundResource(R.drawable.corners_f9f9f9_6_background);
                        mFixedIv.setVisibility(View.GONE);
                    }
                    // The width is written into the root view's existing layout params; with a
                    // 1080 px screen the two-task card is 1080*330/720 = 495 px wide. Multiplying
                    // before dividing keeps integer precision.
                    ViewGroup.LayoutParams layoutManager = root.getLayoutParams();
                    layoutManager.width = mScreenWidth * 330 / 720;
                } else if (len == 1) {
                    mTaskNameTv.setText(mTaskNameString);
                    mTaskLayout2.setVisibility(View.GONE);
                    // The single-task coin text is reward times finishes, e.g. coinCount 5 and
                    // finishCount 3 give "+15".
                    mCoinCountString = "+" + (coinCount * taskBean.finishCount);
                    // A finite limit that is reached or exceeded greys the card and shows the
                    // fixed image; a -1 limit never does.
                    if (taskBean.finishCount >= taskBean.limit && taskBean.limit != -1) { // 任务1完成上限
                        root.setBackgroundResource(R.drawable.corners_e7e7e7_6_background);
                        mFixedIv.setVisibility(View.VISIBLE);
                    } else {
                        root.setBackgroundResource(R.drawable.corners_f9f9f9_6_background);
                        mFixedIv.setVisibility(View.GONE);
                    }
                    ViewGroup.LayoutParams layoutManager = root.getLayoutParams();
                    // On a 1080 px screen this gives 1080*210/720 = 315 px, narrower than the
                    // two-task card.
                    layoutManager.width = mScreenWidth * 210 / 720;
                }
                mCoinTv.setText(mCoinCountString);
            }
        }
    }

    @Override
    public void onClickItem(TaskManagerLimitBean model, int position) {

    }

    @Override
    public void onLongClickItem(TaskManagerLimitBean model, int position) {

    }


}
