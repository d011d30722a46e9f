/*
 * Checks segmentation detectors of types 2, 3, 4 and 5 end to end. One callback records the setup
 * and release reports and queues results coming from the worker thread. start builds a detector on
 * a model path, and detect feeds one synthetic frame in the detector's read format and waits for
 * its result. The tests then compare mask sizes, ability names, set-cell counts and orientation
 * codes.
 */
package com.baidu.ar.seg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.baidu.ar.arplay.core.pixel.FramePixels;
import com.baidu.ar.arplay.core.pixel.PixelReadParams;
import com.baidu.ar.arplay.core.pixel.PixelType;
import com.baidu.ar.arrender.RenderNodeData;
import com.baidu.ar.detector.DetectResult;
import com.baidu.ar.detector.DetectorCallback;
import com.baidu.ar.detector.ResultModel;
import com.baidu.ar.mdl.MdlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class SegDetectorTest {

    private final BlockingQueue<DetectResult> mResults = new LinkedBlockingQueue<>();

    /**
     * Read right after start returns, without waiting, so the tests rely on onSetup having run by
     * then; mRelease is read the same way after release.
     */
    private ResultModel mSetup;

    private ResultModel mRelease;

    private final DetectorCallback mCallback = new DetectorCallback() {
        @Override
        public void onSetup(ResultModel model) {
            mSetup = model;
        }

        @Override
        public void onDetected(DetectResult result) {
            mResults.add(result);
        }

        @Override
        public void onRelease(ResultModel model) {
            mRelease = model;
        }
    };

    private SegDetector start(int mdlType, String modelPath) {
        SegDetector detector = new SegDetector(mdlType);
        MdlConfig config = new MdlConfig();
        config.modelPaths = new String[] {modelPath};
        detector.setup(config, new Bundle(), mCallback);
        return detector;
    }

    /**
     * An existing empty temporary file serves as the model path; the failing-init test passes a
     * path in a missing directory instead.
     */
    private SegDetector start(int mdlType) throws Exception {
        File model = File.createTempFile("seg", ".model");
        model.deleteOnExit();
        return start(mdlType, model.getPath());
    }

    /** Feeds a frame in the detector's read format whose luminance depends on the column only. */
    private SegResult detect(SegDetector detector, IntUnaryOperator columnLuma, int degree, boolean front)
            throws InterruptedException {
        PixelReadParams params = detector.getReadParams();
        int width = params.getOutputWidth();
        int height = params.getOutputHeight();
        int channels = params.getPixelType() == PixelType.BGR ? 3 : 1;
        // BGR takes width * height * 3 bytes and NV21 width * height * 3 / 2, so 192 by 192 gives
        // 110592 or 55296. Only the luma part is written; the rest stays zero.
        ByteBuffer pixels = ByteBuffer.allocateDirect(channels == 3 ? width * height * 3 : width * height * 3 / 2);
        for (int i = 0; i < width * height * channels; i++) {
            // Every channel of a pixel gets the same value, so each pixel is grey at the level
            // columnLuma gives its column.
            pixels.put(i, (byte) columnLuma.applyAsInt(i / channels % width));
        }
        // The timestamp 1000 + degree (910 for -90, 1090 for 90) lets the result be matched to
        // this frame.
        detector.detect(new FramePixels(pixels, width, height, 1000L + degree, front,
                new FramePixels.Orientation(degree), new FramePixels.SegOrientation(0)));
        // Waiting at most 10 seconds makes a missing result fail assertNotNull instead of hanging.
        DetectResult result = mResults.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(1000L + degree, result.getTimestamp());
        return (SegResult) result;
    }

    private static int countSet(byte[] mask) {
        int count = 0;
        for (byte b : mask) {
            count += b != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void imageSegmentationMasksTheBrightRegion() throws Exception {
        SegDetector detector = start(2);
        assertEquals("SegDetector", mSetup.getDetectorName());
        assertTrue(mSetup.isSuccess());
        assertEquals(11, mSetup.getAlgoType());

        // Columns 0 to 95 of the 192-wide frame are bright, so the expected mask is 255 in the
        // left half of every row.
        SegResult result = detect(detector, x -> x < 96 ? 255 : 0, 0, false);
        assertEquals("SegDetector", result.getDetectorName());
        assertNotEquals(0L, result.getResultHandle());
        RenderNodeData data = result.getResultData();
        assertEquals("ability_image_segmentation", data.getAbilityName());
        assertEquals(192, data.getWidth());
        assertEquals(192, data.getHeight());
        byte[] expected = new byte[192 * 192];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i % 192 < 96 ? 255 : 0);
        }
        assertArrayEquals(expected, data.getMaskData());
        detector.release();
    }

    @Test
    public void hairMaskFollowsTheThresholdAndTurnsWithTheDevice() throws Exception {
        SegDetector detector = start(4);
        PixelReadParams params = detector.getReadParams();
        assertEquals(PixelType.NV21, params.getPixelType());
        assertEquals(256, params.getOutputWidth());
        assertEquals(144, params.getOutputHeight());

        detector.setMaskThreshold(0.25f);
        // A ramp: frame column x has luminance x, 0 to 255 across the 256 columns, with the device
        // turned 90 degrees.
        RenderNodeData low = detect(detector, x -> x, 90, false).getResultData();
        assertEquals("ability_hair_segmentation", low.getAbilityName());
        assertEquals(224, low.getWidth());
        assertEquals(128, low.getHeight());
        detector.setMaskThreshold(0.75f);
        RenderNodeData high = detect(detector, x -> x, 90, false).getResultData();
        // Mask column x samples frame column 2x: luminance 2x against 0.25 * 255 and 0.75 * 255.
        assertEquals(96 * 224, countSet(low.getMaskData()));
        assertEquals(32 * 224, countSet(high.getMaskData()));
        detector.release();
    }

    @Test
    public void skySegmentationGivesA160Mask() throws Exception {
        SegDetector detector = start(5);
        assertEquals(PixelType.NV21, detector.getReadParams().getPixelType());
        assertEquals(192, detector.getReadParams().getOutputWidth());
        RenderNodeData data = detect(detector, x -> x < 48 ? 255 : 0, 0, true).getResultData();
        assertEquals("ability_sky_segmentation", data.getAbilityName());
        assertEquals(160, data.getWidth());
        assertEquals(160, data.getHeight());
        // A quarter of the 192 frame columns is bright, so a quarter of the 160 mask columns, 40,
        // are expected set in all 160 rows.
        assertEquals(40 * 160, countSet(data.getMaskData()));
        detector.release();
    }

    @Test
    public void releaseReportsAndStopsResults() throws Exception {
        SegDetector released = start(5);
        released.release();
        assertEquals("SegDetector", mRelease.getDetectorName());
        assertEquals(12, mRelease.getAlgoType());

        // A frame fed to the released detector must lead to no delivered result.
        released.detect(new FramePixels(ByteBuffer.allocateDirect(192 * 192 * 3 / 2), 192, 192, 1L, false,
                new FramePixels.Orientation(0), new FramePixels.SegOrientation(0)));
        // Tasks of one tag run in order, so once this detector's result is in, the frame above is done.
        SegDetector other = start(2);
        detect(other, x -> 0, 0, false);
        // detect already took the other detector's result, so anything left in the queue would
        // have come from the released one.
        assertTrue(mResults.isEmpty());
        other.release();
    }

    @Test
    public void failedInitAndUnknownTypeStillForwardResults() throws Exception {
        // The model path does not exist, so init fails. The test still expects a result, with an
        // all-zero 192 by 192 mask, although every pixel is 255.
        SegDetector missing = start(2, new File("no-such-dir", "seg.model").getPath());
        RenderNodeData data = detect(missing, x -> 255, 0, false).getResultData();
        assertArrayEquals(new byte[192 * 192], data.getMaskData());
        missing.release();

        // For type 3 the test expects BGR frames 192 high, yet no render data and a null mask in
        // the result.
        SegDetector unknown = start(3);
        assertEquals(PixelType.BGR, unknown.getReadParams().getPixelType());
        assertEquals(192, unknown.getReadParams().getOutputHeight());
        SegResult result = detect(unknown, x -> 255, 0, false);
        assertNull(result.getResultData());
        assertNull(result.getBgSegModel().getResult());
        unknown.release();
    }

    @Test
    public void orientationRulesPerType() throws Exception {
        // Each row is a model type followed by the expected orientation codes for eight cases.
        // Case i uses degrees[i / 2], with the back camera for even i and the front camera for odd
        // i. For type 2, case 3 (0 degrees, front) expects 3.
        int[][] expected = {
                {2, 0, 0, 1, 3, 2, 2, 3, 1},
                {5, 0, 2, 1, 3, 2, 0, 3, 1},
                {4, 0, 0, 90, 270, 180, 180, 270, 90},
        };
        int[] degrees = {-90, 0, 90, 180};
        for (int[] row : expected) {
            SegDetector detector = start(row[0]);
            for (int i = 0; i < 8; i++) {
                // Two cases share a degree and so a timestamp, but detect waits for each result
                // before feeding the next frame, so the pairing still holds.
                SegResult result = detect(detector, x -> x, degrees[i / 2], i % 2 == 1);
                assertEquals("type " + row[0] + " case " + i, row[i + 1], result.getBgSegModel().getOrientation());
            }
            detector.release();
        }
    }
}
