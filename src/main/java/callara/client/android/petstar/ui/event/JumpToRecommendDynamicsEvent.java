package callara.client.android.petstar.ui.event;

/**
 *  跳转到“推荐”
 */
public class JumpToRecommendDynamicsEvent {
}
