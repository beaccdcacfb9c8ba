/*
 * Contract for a paged photo source: callers read the photo count, image indexes and posters by
 * position, register a UserPhotoObserver, and ask for the next page.
 */
package callara.client.android.petstar.ui.person;

import callara.client.android.library.bean.Poster;

public interface UserPhotoObserverAble {

    int getPhotoCount();

    int getImageIndex(int index);

    Poster getPoster(int index);

    void registerObserver(UserPhotoObserver observer);

    void unRegister();

    void nextPageData();
}
