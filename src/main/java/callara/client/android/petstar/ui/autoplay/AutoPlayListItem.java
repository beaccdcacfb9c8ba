package callara.client.android.petstar.ui.autoplay;

/**
 * A list model that reports its visible percentage and can be switched between active and
 * inactive.
 */
public interface AutoPlayListItem {

    int getVisibilityPercents();

    boolean isActive();

    void setActive();

    void deactivate();
}
