package sdk.itri.com.itrisdklibrary;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Build;
import android.util.Log;

public class LightCodeRecognition {

    private CameraParamTuner cameraTuner = new CameraParamTuner();
    private LightCodeDecoder imageDecoder = new LightCodeDecoder();

    private String phoneModel = Build.MODEL;
    private int sdkVersion = Build.VERSION.SDK_INT;
    private int samsungFlashCnt = 0;

    private String lastDecodeResult = "";
    private long lastDecodeResultTime = 0;

    /**
     * Returns null when the device is excluded or setup fails, so callers must check before
     * building a request.
     */
    public CaptureRequest.Builder Camera2LCCamera(CaptureRequest.Builder builder, CameraCharacteristics characteristics,
                                                  int cameraId) {
        Log.d("KHL", "LightCode SDK Version PILI0130");
        return cameraTuner.configure(builder, characteristics, cameraId);
    }

    /**
     * Hands exposure and white balance back to automatic control, undoing the manual settings.
     */
    public CaptureRequest.Builder Camera2LCcameraClean(CaptureRequest.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }
        return builder;
    }

    public String imageRecognition(Image LightCodeImage) {
        String code = "";
        // decode; on Samsung devices with API 26+ only every sixth frame is decoded
        if ((sdkVersion >= Build.VERSION_CODES.O) && phoneModel.contains("SM")) {
            if (samsungFlashCnt == 5) {
                code = imageDecoder.decodeImage(LightCodeImage);
                samsungFlashCnt = 0;
            }else{
                samsungFlashCnt++;
            }
        }else{
            code = imageDecoder.decodeImage(LightCodeImage);
        }



        // The decoder's "0" counts as no result.
        if (code.equals("0")) {
            code = "";
        }

        // suppress repeated results; the last result is forgotten after 2 seconds
        if (code.equals(lastDecodeResult)) {
            code = "";
            if (System.currentTimeMillis() - lastDecodeResultTime >= 2000) {
                lastDecodeResult = "";
            }
            // Refreshed on every match and when a result is remembered, so the two-second check
            // measures time since the result was last seen.
            lastDecodeResultTime = System.currentTimeMillis();
        } else if (!code.isEmpty()) {
            // A differing result is remembered; an empty frame leaves the last result in place.
            lastDecodeResult = code;
            lastDecodeResultTime = System.currentTimeMillis();
        }
        return code;
    }
}
