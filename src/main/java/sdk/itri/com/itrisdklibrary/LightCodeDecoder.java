/*
 * Copies the first plane of a camera Image into a byte array and passes height, width and the
 * bytes to the native decoder. It returns the decoder's string, or "" for a null image or any
 * exception.
 */
package sdk.itri.com.itrisdklibrary;

import android.media.Image;
import android.util.Log;

import java.nio.ByteBuffer;

public final class LightCodeDecoder {
    private static int pre_result = -1;
    private static int width;
    private static int height;
    private static double scale_rate = 1;

    static {
        // Loaded once when the class initialises; a load failure surfaces there.
        System.loadLibrary("MyOpencvLibs");
    }


    public static String decodeImage(android.media.Image in_img) {

        String mResult = "";
        try {
            if (in_img != null) {

                width = in_img.getWidth();
                height = in_img.getHeight();


                // Only plane 0 is read, and width and height are static fields shared by every
                // call.
                Image.Plane plane = in_img.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);


                mResult = OpencvNativeClass.imageDecode(height, width, data);

            }
        } catch (Exception e) {
            Log.d("KHL", "image Decode Error");
        }


        return mResult;

    }
}
