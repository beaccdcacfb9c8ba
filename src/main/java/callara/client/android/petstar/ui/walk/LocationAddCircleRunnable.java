/*
 * Background loop that reports animation steps for a map circle to a callback, one step every
 * TIME_INTERVAL ms. It runs until removeCircle sets the stop flag, clears the callback and removes
 * the circle.
 */
package callara.client.android.petstar.ui.walk;

import dravidor.client.android.map.circle.ICircle;

public class LocationAddCircleRunnable implements Runnable {

    public final static long TIME_INTERVAL = 80;
    public final static int COUNT = 32;

    public interface OnAddCircleCallback {
        void onNext(ICircle circle, int count, boolean isAddCircle);
    }

    private boolean mIsStop;
    private int mCount;
    private boolean isAddCircle2;
    private ICircle mCircle;

    private OnAddCircleCallback mOnAddCircleCallback;

    public LocationAddCircleRunnable(ICircle circle) {
        this.mCircle = circle;
    }

    public void setOnAddCircleCallback(OnAddCircleCallback listener) {
        this.mOnAddCircleCallback = listener;
    }

    public void removeCircle() {
        mIsStop = true;
        mOnAddCircleCallback = null;
        if (mCircle != null) {
            mCircle.remove();
        }
    }

    private void runCircle() {
        mCount = 0;
        isAddCircle2 = false;
        // Only mIsStop ends the loop. An interrupt during sleep is printed and the loop continues.
        // The callback runs on whatever thread executes this runnable.
        while (!mIsStop) {
            try {
                // isAddCircle2 is reset only at the start of runCircle, so the true flag is sent
                // just once per run, the first time mCount reaches 16.
                if (!isAddCircle2 && mCount == (COUNT / 2)) {
                    isAddCircle2 = true;
                    if (mOnAddCircleCallback != null) {
                        mOnAddCircleCallback.onNext(mCircle, mCount, true);
                    }
                } else {
                    if (mOnAddCircleCallback != null) {
                        mOnAddCircleCallback.onNext(mCircle, mCount, false);
                    }
                }
                mCount++;
                // mCount cycles 0..32, which is 33 steps. At 80 ms each, one cycle lasts about
                // 2640 ms.
                if (mCount > COUNT) {
                    mCount = 0;
                }
                Thread.sleep(TIME_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        runCircle();
    }
}
