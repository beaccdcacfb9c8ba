/*
 * Gives chat screens two shared behaviours. It turns picker results, delivered under its own
 * request codes, into calls to onChoiceLocation or onChoicePet. While resumed, it listens to the
 * proximity sensor and calls setSpeakerphoneOn only when the output route flips. Subclasses supply
 * those three hooks. The sensor is registered in onSafeResume and unregistered in onSafePause, so
 * no readings arrive while paused.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import callara.client.android.library.bean.POIBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.location.ChoiceLocationActivity;
import callara.client.android.petstar.ui.message.bar.AddPanel;
import callara.client.android.petstar.ui.message.bar.MessageBar;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.utils.LogUtils;

/**
 * Base of the chat screens: receives the location and pet card picked for the add panel, and
 * switches voice playback between speaker and earpiece with the proximity sensor.
 */
public abstract class BaseChatActivity extends PetstarActivity implements
        MessageBar.MessageBarListener, AddPanel.AddPanelListener, SensorEventListener {

    // Request codes used by AddPanel when it opens the pickers.
    public static final int REQUEST_CODE_CHOICE_LOCATION = 64257;
    public static final int REQUEST_CODE_CHOICE_PET = 64258;

    /**
     * Null when the service is missing; mProximitySensor stays null on a device without a
     * proximity sensor, and then the route never switches.
     */
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    /**
     * Starts on speaker and changes only through sensor readings; the hook is not called for this
     * initial value.
     */
    private boolean isSpeakerphoneOn = true;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (mSensorManager != null && mProximitySensor != null) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and empty results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOICE_LOCATION) {
            Object result = data.getSerializableExtra(ChoiceLocationActivity.RESULT_NAME_FROM_CHOOSE);
            // instanceof also rejects a missing extra, since null is never an instance.
            if (result instanceof POIBean) {
                POIBean poi = (POIBean) result;
                // Messages carry coordinates in millionths of a degree.
                Location location = new Location();
                location.address = poi.address;
                // Degrees are multiplied by 1,000,000 and truncated toward zero; e.g. 31.5 becomes
                // 31500000.
                location.lat = (long) (poi.lat * 1000000);
                location.lng = (long) (poi.lng * 1000000);
                onChoiceLocation(location);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_PET) {
            Object result = data.getSerializableExtra(MyPetListActivity.RESULT_NAME_FROM_CHOOSE);
            if (result instanceof PetBean) {
                onChoicePet((PetBean) result);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length == 0 || mProximitySensor == null) {
            return;
        }
        // Near the ear: play through the earpiece; away: through the speaker.
        boolean speaker = event.values[0] >= mProximitySensor.getMaximumRange();
        // Many proximity sensors report only near or far, with far equal to the maximum range, so
        // any reading below it counts as near; only a change of route calls the hook, so repeated
        // far readings do nothing.
        if (speaker != isSpeakerphoneOn) {
            isSpeakerphoneOn = speaker;
            LogUtils.d("BaseChatActivity", "speakerphone " + speaker);
            setSpeakerphoneOn(speaker);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public boolean isSpeakerphoneOn() {
        return isSpeakerphoneOn;
    }

    /**
     * A location was picked for the add panel.
     */
    protected abstract void onChoiceLocation(Location location);

    /**
     * A pet was picked for a pet card.
     */
    protected abstract void onChoicePet(PetBean petBean);

    /**
     * The voice output route changed.
     */
    protected abstract void setSpeakerphoneOn(boolean isSpeakerphoneOn);
}
