package callara.client.android.library.events;

/**
 * 遛宠中取消遛宠
 */

public class WalkPetStopEvent {
}
