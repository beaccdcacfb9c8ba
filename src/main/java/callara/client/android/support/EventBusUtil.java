package callara.client.android.support;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's two buses: the message bus carries chat and socket events, the common bus
 * everything else. Subscribers register on the bus whose events they take.
 */
public class EventBusUtil {

    private final EventBus mMessageEventBus;

    private final EventBus mCommonEventBus;

    private EventBusUtil() {
        mMessageEventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        mCommonEventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
    }

    private static class SingletonHolder {
        private static final EventBusUtil INSTANCE = new EventBusUtil();
    }

    public static EventBusUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public EventBus getMessageEventBus() {
        return mMessageEventBus;
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }
}
