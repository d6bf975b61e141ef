/*
 * update is fed z samples one at a time. faceUp remembers the last decided side and starts as
 * null, so the first decided sample only sets it and fires no callback.
 */
package focus.lianpeng.util;

/**
 * Tells when the phone is turned over, from the accelerometer's z value: about +9.8 face up, about
 * -9.8 face down. Values within MARGIN of 0 (the phone on its edge) change nothing, and each
 * change of side is reported once.
 */
public class FlipDetector {
    static final float MARGIN = 5f;

    public interface FlipListener {
        void onFlip(boolean face);
    }

    private FlipListener listener;
    private Boolean faceUp;

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    public void update(float z) {
        if (Math.abs(z) < MARGIN) {
            return;
        }
        boolean up = z > 0;
        // For example, 9.6, then 2.0, then -9.7 calls onFlip(false) once, because 2.0 falls inside
        // MARGIN and is ignored.
        if (faceUp != null && faceUp != up && listener != null) {
            listener.onFlip(up);
        }
        faceUp = up;
    }
}
