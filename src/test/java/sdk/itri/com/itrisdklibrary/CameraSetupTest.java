package sdk.itri.com.itrisdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import camera.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {
    private static final Range<Long> EXPOSURE = new Range<>(10000L, 1000000000L);
    /**
     * Contains the exact 30–30 range that setup is expected to pick.
     */
    private static final Range[] FPS = {new Range<>(15, 30), new Range<>(30, 30), new Range<>(30, 60)};
    private static final Range<Integer> ISO = new Range<>(100, 3200);

    private final LightCodeRecognition recognition = new LightCodeRecognition();
    /**
     * Counter for Robolectric camera ids, so each tune call registers a new id instead of
     * re-adding one that CameraManager already holds. It is separate from the cameraId index
     * passed to Camera2LCCamera.
     */
    private int cameras;

    /** Opens a camera with these characteristics as an app does and tunes its preview request. */
    private CaptureRequest.Builder tune(String model, int cameraId, Range<Long> exposure, Range[] fps, Range<Integer> iso) throws Exception {
        ShadowBuild.setModel(model);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A null range leaves the exposure key unset, the case in which setup is expected to
        // return null.
        if (exposure != null) {
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, exposure);
        }
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fps);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, iso);
        String id = String.valueOf(cameras++);
        CaptureRequest.Builder request = StandInCamera.open(id, characteristics).createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        return recognition.Camera2LCCamera(request, manager.getCameraCharacteristics(id), cameraId);
    }

    @Test
    public void setupFixesFocusAndSetsManualExposure() throws Exception {
        CaptureRequest.Builder request = tune("Pixel 8", 0, EXPOSURE, FPS, ISO);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(0f, request.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        // 125000 ns lies inside the 10000–1000000000 ns sensor range, so no clamping applies here.
        assertEquals(125000L, (long) request.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals(new Range<>(30, 30), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertEquals(330, (int) request.get(CaptureRequest.SENSOR_SENSITIVITY));
    }

    @Test
    public void cleanHandsExposureAndWhiteBalanceBackToAuto() throws Exception {
        CaptureRequest.Builder request = recognition.Camera2LCcameraClean(tune("Pixel 8", 0, EXPOSURE, FPS, ISO));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_AUTO, (int) request.get(CaptureRequest.CONTROL_AWB_MODE));
    }

    @Test
    public void excludedDevicesAndMissingExposureRangeGiveNull() throws Exception {
        assertNull(tune("SM-G960F", 0, EXPOSURE, FPS, ISO));
        ShadowBuild.setBrand("Sony");
        assertNull(tune("Xperia 1", 0, EXPOSURE, FPS, ISO));
        // The brand is set back so that the third null can only come from the missing exposure
        // range.
        ShadowBuild.setBrand("Google");
        assertNull(tune("Pixel 8", 0, null, FPS, ISO));
    }

    @Test
    public void exposureTimeOfLowIsoModelAndClampToSensorMaximum() throws Exception {
        // Camera 1 on SM-A520F expects 250000 ns, twice the 125000 seen for camera 0 on Pixel 8.
        // With a 10000–100000 ns sensor range, the Pixel 8 value is cut down to the maximum,
        // 100000.
        assertEquals(250000L, (long) tune("SM-A520F", 1, EXPOSURE, FPS, ISO).get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        Range<Long> shortExposure = new Range<>(10000L, 100000L);
        assertEquals(100000L, (long) tune("Pixel 8", 1, shortExposure, FPS, ISO).get(CaptureRequest.SENSOR_EXPOSURE_TIME));
    }

    @Test
    public void fpsFallsBackToLastSortedRangeUpTo30OrToZero() throws Exception {
        Range[] noExact = {new Range<>(30, 60), new Range<>(15, 30)};
        // Without a 30–30 range, the expected pick is 15–30, the last range with an upper end of
        // at most 30 once sorted. 30–60 is excluded because its upper end is 60.
        assertEquals(new Range<>(15, 30), tune("Pixel 8", 0, EXPOSURE, noExact, ISO).get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        Range[] noneUpTo30 = {new Range<>(30, 60), new Range<>(60, 120)};
        // When no range ends at or below 30, a 0–0 range is expected rather than null.
        assertEquals(new Range<>(0, 0), tune("Pixel 8", 0, EXPOSURE, noneUpTo30, ISO).get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
    }

    @Test
    public void isoFollowsSensorRangeCameraAndModel() throws Exception {
        // The columns are model, camera index, sensor ISO minimum, sensor ISO maximum and expected
        // ISO. For Pixel 8 camera 1 the expected value rises with the maximum (1600→1600,
        // 3200→1650, 6400→2150, 10000→2525). SM-G930F camera 0 keeps the full 3200.
        Object[][] cases = {
                {"Pixel 8", 1, 100, 1600, 1600},
                {"Pixel 8", 1, 100, 3200, 1650},
                {"Pixel 8", 1, 50, 6400, 2150},
                {"Pixel 8", 1, 100, 10000, 2525},
                {"ASUS_X00QD", 1, 100, 1600, 425},
                {"SM-G930F", 1, 100, 6400, 3250},
                {"SM-G930F", 0, 100, 3200, 3200},
        };
        for (Object[] c : cases) {
            CaptureRequest.Builder request = tune((String) c[0], (int) c[1], EXPOSURE, FPS, new Range<>((Integer) c[2], (Integer) c[3]));
            // The message carries the model and the maximum so that a failing row can be
            // identified.
            assertEquals(c[0] + " " + c[3], c[4], request.get(CaptureRequest.SENSOR_SENSITIVITY));
        }
    }
}
