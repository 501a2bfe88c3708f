/*
 * Checks ObjectDataFactory directly on plain maps. It covers how LWFrameSizeMode turns
 * LWContentWidth into dots, how a horizontal Frame splits its bounds among its children, and how
 * layoutPage sizes the outer Base frame. parameters() fixes 360 dpi, tape index 5 and a base of
 * the given width by 200 dots, so each expected number can be worked out by hand.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.RectF;

import com.epson.lwprint.sdk.FormProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormLayoutTest {

    /**
     * The factory is given an empty form.
     */
    private final ObjectDataFactory factory = new ObjectDataFactory(new FormProvider(""));

    /**
     * Takes alternating key and value arguments; each key must be a String, and an odd count
     * throws on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> parameters(float baseWidth) {
        return map("ObjectParameterResolution", 360, "ObjectParameterTapeWidth", 5, "ObjectParameterModelNumber", 1000,
                "ObjectParameterBaseWidth", baseWidth, "ObjectParameterBaseHeight", 200F);
    }

    private static Map<String, Object> box(float width) {
        return map("LWContentType", "Frame", "LWContentWidth", width);
    }

    @Test
    public void sizesAreConvertedByTheFrameSizeMode() {
        // 10 mm at 360 dpi is 10 / 25.4 * 360 = 141.73 dots.
        assertEquals(141.73F, factory.create(map("LWContentType", "String", "LWFrameSizeMode", "MM",
                "LWContentWidth", 10F), parameters(0)).getContentSize().width, 0.01F);
        // 0.5 inch * 360 = 180 dots.
        assertEquals(180F, factory.create(map("LWContentType", "String", "LWFrameSizeMode", "Inch",
                "LWContentWidth", 0.5F), parameters(0)).getContentSize().width, 0.01F);
        // 50 percent of a base width of 200 gives 100; the next case shows that 0 percent gives
        // the whole base width of 200.
        assertEquals(100F, factory.create(map("LWContentType", "String", "LWFrameSizeMode", "Percent",
                "LWContentWidth", 50F), parameters(200)).getContentSize().width, 0.01F);
        assertEquals(200F, factory.create(map("LWContentType", "String", "LWFrameSizeMode", "Percent",
                "LWContentWidth", 0F), parameters(200)).getContentSize().width, 0.01F);
        // The factory returns null for this content type.
        assertEquals(null, factory.create(map("LWContentType", "VerticalString"), parameters(0)));
    }

    @Test
    public void aHorizontalFramePlacesChildrenSideBySideAndStretchesTheLast() {
        ObjectDataFrame frame = (ObjectDataFrame) factory.create(map("LWContentType", "Frame", "LWFrameSizeMode", "Inch",
                "LWFrames", Arrays.asList(box(0.5F), box(1F))), parameters(0));
        // A page is set before the determined size is read.
        frame.setPage(0);
        // The children's widths add up: 0.5 + 1 inch = 1.5 inch = 540 dots.
        assertEquals(540F, frame.getDeterminedContentSize().width, 0.01F);

        frame.setBounds(new RectF(10, 0, 610, 200));

        // The first child keeps its 180 dots from x 10 to 190. The last child stretches to the
        // right edge, 190 to 610, so it takes 420 dots instead of its 360.
        assertEquals(new RectF(10, 0, 190, 200), frame.mChildren.get(0).getBounds());
        assertEquals(new RectF(190, 0, 610, 200), frame.mChildren.get(1).getBounds());
    }

    @Test
    public void theOuterFrameIsAsLongAsItsContentOrItsWidthWithinTheTapeLimits() {
        Map<String, Object> auto = map("LWContentType", "Base", "LWFrameSizeMode", "Inch", "LWTapeLengthAuto", true,
                "LWFrames", Arrays.asList(box(1F), box(2F)));
        // With the automatic length on, the page is as long as its children, 1 + 2 inch = 1080
        // dots, and as high as the 200-dot base.
        assertEquals(new RectF(0, 0, 1080, 200), factory.layoutPage(factory.create(auto, parameters(0)), 0));

        Map<String, Object> fixed = map("LWContentType", "Base", "LWFrameSizeMode", "Inch", "LWContentWidth", 1.5F,
                "LWFrames", Arrays.asList(box(1F), box(2F)));
        // A fixed width of 1.5 inch gives 540 dots, even though the children add up to 3 inches.
        assertEquals(540F, factory.layoutPage(factory.create(fixed, parameters(0)), 0).width(), 0.01F);

        // At 0.1 inch this content would be only 36 dots long.
        Map<String, Object> tiny = map("LWContentType", "Base", "LWFrameSizeMode", "Inch", "LWTapeLengthAuto", true,
                "LWFrames", Arrays.asList(box(0.1F)));
        // 10 mm is the shortest label: 141.7 dots at 360 dpi.
        assertEquals(141.73F, factory.layoutPage(factory.create(tiny, parameters(0)), 0).width(), 0.01F);
    }
}
