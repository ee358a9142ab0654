/*
 * Declares a native method that takes a height, a width and a byte array and returns a string.
 */
package sdk.itri.com.itrisdklibrary;

public class OpencvNativeClass {
    public static native String imageDecode(int height, int width, byte[] data);
}
