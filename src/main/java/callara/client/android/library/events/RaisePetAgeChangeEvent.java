package callara.client.android.library.events;

/**
 * 养宠年龄变化
 */

public class RaisePetAgeChangeEvent {
}
