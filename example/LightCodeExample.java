/*
 * Shows an app using LightCodeRecognition under Robolectric. It registers a camera with chosen
 * sensor ranges, opens it and tunes a preview request. It then feeds synthetic lamp frames to the
 * recognizer and restores auto exposure at the end. One recognizer instance does setup, decoding
 * and clean-up, so the code printed for a frame depends on the frames before it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import camera.LampFrame;
import camera.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import sdk.itri.com.itrisdklibrary.LightCodeRecognition;

/** An app's part: open the camera, tune its preview for light codes, read frames, clean up. */
@RunWith(RobolectricTestRunner.class)
public class LightCodeExample {

    @Test
    public void run() throws Exception {
        CameraCharacteristics sensor = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(sensor).set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(13000L, 683709000L));
        // The list includes an exact 30–30 range, which CameraSetupTest expects setup to choose
        // over the wider ones.
        shadowOf(sensor).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 15), new Range<>(7, 30), new Range<>(30, 30)});
        shadowOf(sensor).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 6400));
        CameraDevice camera = StandInCamera.open("0", sensor);
        // Characteristics are read back from CameraManager under id "0", the id registered by
        // StandInCamera.open, rather than taken from sensor directly, as an app would.
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);

        LightCodeRecognition recognition = new LightCodeRecognition();
        CaptureRequest.Builder preview = recognition.Camera2LCCamera(
                camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW), manager.getCameraCharacteristics("0"), 0);
        System.out.println("exposure time (ns): " + preview.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        System.out.println("ISO: " + preview.get(CaptureRequest.SENSOR_SENSITIVITY));
        System.out.println("target fps range: " + preview.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        System.out.println("auto-exposure mode: " + preview.get(CaptureRequest.CONTROL_AE_MODE));

        // With LampFrame's 64-byte alignment, a 600-wide frame has rows 640 bytes apart and a
        // buffer of 640*479+600 = 307160 bytes. Period 24 paints 12 bright rows, then 12 dark.
        // LightCodeRecognitionTest expects a repeated code and a lamp-free frame (period 0) to
        // come back as empty strings.
        String[] frames = {"lamp 24", "same lamp", "lamp 40", "no lamp"};
        int[] periods = {24, 24, 40, 0};
        for (int i = 0; i < frames.length; i++) {
            String code = recognition.imageRecognition(new LampFrame(600, 480, periods[i]));
            System.out.println(frames[i] + ": \"" + code + "\"");
        }

        recognition.Camera2LCcameraClean(preview);
        System.out.println("after clean-up, auto-exposure mode: " + preview.get(CaptureRequest.CONTROL_AE_MODE)
                + ", white-balance mode: " + preview.get(CaptureRequest.CONTROL_AWB_MODE));
    }
}
