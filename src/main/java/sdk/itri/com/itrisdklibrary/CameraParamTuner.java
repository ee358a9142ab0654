/*
 * Prepares a camera2 preview request for fixed, manual capture settings. Listed models and brands
 * are refused by returning null. On API 21 and later it turns off autofocus, flash and
 * auto-exposure, then sets an exposure time, a frame-rate range and a sensor sensitivity derived
 * from the camera's characteristics, the cameraId and the model string. The builder is edited in
 * place, so a null return can follow partial changes. Progress text is appended to return_info,
 * which keeps growing across calls.
 */
package sdk.itri.com.itrisdklibrary;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import java.util.Arrays;

public final class CameraParamTuner {

    /**
     * Model entries match as substrings of Build.MODEL, so "SM-G96" also matches "SM-G960F".
     */
    private String[] black_phones = new String[]{"SM-G96", "SM-N96"};
    private String[] low_ISO_phones = new String[]{"SM-N92", "SM-J6", "SM-G92", "SM-A5", "SM-A6", "SM-A7", "SM-J4", "SM-J5", "SM-J7"};
    /**
     * Brand entries must equal Build.BRAND exactly, case included.
     */
    private String[] black_brand = new String[]{"Sony"};


    private String return_info = "";

    public final CaptureRequest.Builder configure(CaptureRequest.Builder previewBuilder, CameraCharacteristics cameraCharacteristics, int cameraId) {
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.BRAND;

        for (int i = 0; i < black_phones.length; i++) {
            if (deviceModel.contains(black_phones[i])) {
                return null;
            }
        }

        if (Arrays.asList(black_brand).contains(deviceBrand)) {
            return null;
        }

        // Below API 21 the builder is returned untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Failures in this inner block are only logged, and configuration goes on.
                try {
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                    previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
                    previewBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                } catch (Exception e1) {
                    Log.e("LCCamera", "Camera not support " + e1);
                }
                // This sits outside the inner try, so an exception here reaches the outer catch
                // and yields null.
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                try {
                    return_info += "EXPOSURE:";
                    // A null range makes getUpper throw, which the catch below turns into a null
                    // return.
                    Range<Long> exposureRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                    Long maxExposure = exposureRange.getUpper();
                    Long defaultExposure = new Long(200000);

                    // Values are nanoseconds: camera 0 gets 125000 and others 200000. Listed
                    // models shift these to 200000 and 250000.
                    Long exposureTime = defaultExposure;
                    if (cameraId == 0) {
                        exposureTime = new Long(125000);
                    }else{
                        exposureTime = defaultExposure;
                    }
                    for (int i = 0; i < low_ISO_phones.length; i++) {
                        if (deviceModel.contains(low_ISO_phones[i])) {
                            if(cameraId == 0){
                                exposureTime = defaultExposure;
                            }else{
                                exposureTime = new Long(250000);
                            }

                        }
                    }
                    // Clamped to the sensor's upper limit; with a maximum of 100000 ns the request
                    // uses 100000.
                    if (exposureTime.compareTo(maxExposure) > 0) {
                        exposureTime = maxExposure;
                    }

                    previewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
                    return_info += "set exposure time " + exposureTime + "\n";
                } catch (NullPointerException e2) {
                    return_info += "exposure time null\n";
                    return null;
                }

                try {
                    // A null array makes Arrays.asList throw; that is caught below, and the frame
                    // rate is left unset.
                    Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    Range<Integer> targetFps = new Range<>(0, 0);
                    Range<Integer> fpsLimit = new Range<>(30, 30);
                    if (Arrays.asList(fpsRanges).contains(fpsLimit)) {
                        targetFps = fpsLimit;
                    } else {
                        Range<Integer>[] ranges = sortRanges(fpsRanges);
                        for (int i = ranges.length - 1; i >= 0; i--) {
                            if (ranges[i].getUpper() <= 30) {
                                targetFps = ranges[i];
                                break;
                            }
                        }
                    }
                    previewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, targetFps);
                    return_info += "fps " + targetFps + "\n";
                } catch (NullPointerException e3) {
                    return_info += "fps null\n";
                }
                try {
                    return_info += "ISO:";
                    Range<Integer> isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    return_info += " Range:" + isoRange.toString() + "\n";
                    Integer max_iso = isoRange.getUpper();
                    Integer min_iso = isoRange.getLower();
                    Integer iso = new Integer(0);
                    // The base choice scales down with the sensor's maximum. For 100–3200 it gives
                    // (3200+100)/2 = 1650.
                    if (max_iso <= 1600) {
                        iso = max_iso;
                    } else if (max_iso > 1600 && max_iso <= 3200) {
                        iso = (max_iso + min_iso) / 2;
                    } else if (max_iso > 3200 && max_iso < 8000) {
                        iso = (max_iso + min_iso) / 3;
                    } else {
                        iso = (max_iso + min_iso) / 4;
                    }

                    // The overrides below run in order, and later ones win. Camera 0 uses a tenth
                    // of the sum: 330 for 100–3200.
                    if(cameraId == 0){
                        iso = (max_iso + min_iso) / 10;
                    }
                    if(deviceModel.equals("ASUS_X00QD")){
                        iso = (max_iso + min_iso) / 4;
                    }


                    // Any model containing "SM" overrides everything above: half the sum above
                    // 4000, otherwise the maximum.
                    if (deviceModel.contains("SM")) {
                        if(max_iso > 4000){
                            iso = (max_iso + min_iso) / 2;
                        }else{
                            iso = max_iso;
                        }

                    }

                    previewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                    return_info += "set ISO " + iso + "\n";
                } catch (NullPointerException e4) {
                    return_info += "ISO null\n";
                }

            } catch (Exception e) {
                Log.e("LCCamera", "Camera not support LightCode" + e);
                return null;
            }
        }


        return previewBuilder;
    }




    // bubble sort by lower bound, then by upper bound
    private static Range<Integer>[] sortRanges(Range<Integer>[] ranges) {
        // This first pass bubble-sorts in place by lower bound. It stops early after a pass with
        // no swaps.
        boolean sorted = false;
        for (int i = ranges.length - 1; i > 0; i--) {
            sorted = true;
            for (int j = 0; j < i; j++) {
                if (ranges[j].getLower() > ranges[j + 1].getLower()) {
                    Range<Integer> tmp = ranges[j];
                    ranges[j] = ranges[j + 1];
                    ranges[j + 1] = tmp;
                    sorted = false;
                }
            }
            if (sorted) {
                break;
            }
        }
        // This second pass orders by upper bound. Bubble sort is stable, so equal uppers stay in
        // lower-bound order.
        for (int i = ranges.length - 1; i > 0; i--) {
            sorted = true;
            for (int j = 0; j < i; j++) {
                if (ranges[j].getUpper() > ranges[j + 1].getUpper()) {
                    Range<Integer> tmp = ranges[j];
                    ranges[j] = ranges[j + 1];
                    ranges[j + 1] = tmp;
                    sorted = false;
                }
            }
            if (sorted) {
                break;
            }
        }
        return ranges;
    }

}
