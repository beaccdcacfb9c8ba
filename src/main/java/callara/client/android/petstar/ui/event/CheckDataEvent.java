package callara.client.android.petstar.ui.event;

/**
 * 检查activity或fragment中的数据，有必要可触发刷新
 */
public class CheckDataEvent {
}
