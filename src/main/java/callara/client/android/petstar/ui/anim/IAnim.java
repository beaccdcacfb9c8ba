/*
 * Has no way to ask whether the animation is running.
 */
package callara.client.android.petstar.ui.anim;

/**
 * An animation that can be started and stopped.
 */
public interface IAnim {

    void start();

    void stop();
}
