/*
 * Feeds synthetic LampFrame images to LightCodeRecognition.imageRecognition and checks the strings
 * it returns. A lamp gives its stripe period, while no lamp, null input or a repeated code give an
 * empty string. One Samsung model decodes only every sixth frame.
 */
package sdk.itri.com.itrisdklibrary;

import static org.junit.Assert.assertEquals;

import camera.LampFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LightCodeRecognitionTest {

    private static LampFrame lamp(int period) {
        // 100-wide rows pad to a 128-byte stride, and 240 rows hold ten 24-row periods or six
        // 40-row ones.
        return new LampFrame(100, 240, period);
    }

    @Test
    public void eachLampGivesItsPeriodAndARepeatIsSuppressedEvenAfterAnEmptyFrame() {
        LightCodeRecognition recognition = new LightCodeRecognition();
        assertEquals("24", recognition.imageRecognition(lamp(24)));
        assertEquals("40", recognition.imageRecognition(lamp(40)));
        assertEquals("", recognition.imageRecognition(lamp(40)));
        assertEquals("", recognition.imageRecognition(lamp(40)));
        // A frame without a lamp does not reset the last code, so the period-40 frame after it is
        // still suppressed.
        assertEquals("", recognition.imageRecognition(lamp(0)));
        assertEquals("", recognition.imageRecognition(lamp(40)));
    }

    @Test
    public void frameWithoutLampAndNullImageGiveNoCode() {
        LightCodeRecognition recognition = new LightCodeRecognition();
        assertEquals("", recognition.imageRecognition(lamp(0)));
        assertEquals("", recognition.imageRecognition(null));
    }

    @Test
    public void samsungModelDecodesOnlyEverySixthFrame() {
        ShadowBuild.setModel("SM-G930F");
        LightCodeRecognition recognition = new LightCodeRecognition();
        for (int frame = 0; frame < 5; frame++) {
            assertEquals("", recognition.imageRecognition(lamp(24)));
        }
        assertEquals("24", recognition.imageRecognition(lamp(24)));
    }
}
