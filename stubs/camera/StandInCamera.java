/*
 * Stand-in for the phone's camera device: registers a camera with these characteristics with
 * Robolectric's CameraManager and opens it as an app does.
 */
package camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

public final class StandInCamera {

    public static CameraDevice open(String id, CameraCharacteristics characteristics) throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera(id, characteristics);
        CameraDevice[] opened = new CameraDevice[1];
        manager.openCamera(id, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                opened[0] = camera;
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, new Handler(Looper.getMainLooper()));
        // Unlike a real device, where onOpened arrives later, idling the main looper delivers it
        // before returning; an error callback leaves null.
        shadowOf(Looper.getMainLooper()).idle();
        return opened[0];
    }
}
