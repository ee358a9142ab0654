/*
 * Stand-in for the camera's frames: one YUV_420_888 frame whose luminance plane shows a lamp's
 * light code as the rolling shutter records it, bright and dark bands of a given period in rows.
 * Period 0 is a frame with no lamp, an even grey. Rows are padded to 64 bytes as Camera2 pads
 * them, and the last row has no padding.
 */
package camera;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class LampFrame extends Image {
    private static final int ROW_ALIGNMENT = 64;

    private final int width;
    private final int height;
    private final int period;

    public LampFrame(int width, int height, int period) {
        this.width = width;
        this.height = height;
        this.period = period;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        final int rowStride = (width + ROW_ALIGNMENT - 1) / ROW_ALIGNMENT * ROW_ALIGNMENT;
        // Returns only the luminance plane, whereas a real YUV_420_888 Image has three planes: Y,
        // U and V.
        return new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                byte[] luminance = new byte[rowStride * (height - 1) + width];
                for (int row = 0; row < height; row++) {
                    int grey = period == 0 ? 128 : (row % period < period / 2 ? 220 : 30);
                    for (int column = 0; column < width; column++) {
                        luminance[row * rowStride + column] = (byte) grey;
                    }
                }
                return ByteBuffer.wrap(luminance);
            }
        }};
    }

    /**
     * The body is empty here. A real Image frees its buffers on close, and later calls such as
     * getPlanes throw IllegalStateException.
     */
    @Override
    public void close() {
    }
}
