/*
 * Callback interface whose single method signals that the page count has changed.
 */
package callara.client.android.petstar.ui.person;

public interface UserPhotoObserver {

    void notifyPageCountChange();

}
