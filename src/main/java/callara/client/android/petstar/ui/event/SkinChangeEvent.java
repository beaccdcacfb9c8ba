package callara.client.android.petstar.ui.event;

/**
 * The skin (theme) changed.
 */
public class SkinChangeEvent {
}
