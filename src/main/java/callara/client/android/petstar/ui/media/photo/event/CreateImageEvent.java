/*
 * Carries one image File, held in a final field, as an event payload.
 */
package callara.client.android.petstar.ui.media.photo.event;

import java.io.File;

public class CreateImageEvent {
    public final File bitmap;

    public CreateImageEvent(File bitmap) {
        this.bitmap = bitmap;
    }
}
