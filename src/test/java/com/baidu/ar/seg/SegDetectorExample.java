/*
 * Runs segmentation types 2, 4 and 5 in turn with a shared callback that prints each event and
 * queues each result. Every detector gets the same temporary model path and two synthetic frames
 * in its own read format. The main thread then takes both results, destroys their handles and
 * releases the detector before the next type starts.
 */
package com.baidu.ar.seg;

import android.os.Bundle;

import com.baidu.ar.arplay.core.pixel.FramePixels;
import com.baidu.ar.arplay.core.pixel.PixelReadParams;
import com.baidu.ar.arplay.core.pixel.PixelType;
import com.baidu.ar.arrender.RenderNodeData;
import com.baidu.ar.databasic.AlgoHandleAdapter;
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

/**
 * Runs image (2), hair (4) and sky (5) segmentation end to end as an app and the engine would:
 * mvn -B test -Dtest=SegDetectorExample
 */
@RunWith(RobolectricTestRunner.class)
public class SegDetectorExample {

    private static void print(String event, ResultModel model) {
        System.out.println(event + " " + model.getDetectorName() + " success=" + model.isSuccess()
                + " algoType=" + model.getAlgoType());
    }

    @Test
    public void run() throws Exception {
        // An empty temporary file gives a model path that exists; it is deleted when the JVM
        // exits.
        File model = File.createTempFile("seg", ".model");
        model.deleteOnExit();
        MdlConfig config = new MdlConfig();
        config.modelPaths = new String[] {model.getPath()};
        // Results arrive on the worker thread; the blocking queue lets the main thread wait for
        // them in take().
        final BlockingQueue<DetectResult> results = new LinkedBlockingQueue<>();
        DetectorCallback callback = new DetectorCallback() {
            @Override
            public void onSetup(ResultModel model) {
                print("setup", model);
            }

            @Override
            public void onDetected(DetectResult result) {
                // Assumes every result is a SegResult; set counts the non-zero mask bytes.
                SegModel seg = ((SegResult) result).getBgSegModel();
                RenderNodeData data = result.getResultData();
                int set = 0;
                for (byte b : seg.getResult()) {
                    set += b != 0 ? 1 : 0;
                }
                System.out.println("detected " + result.getDetectorName() + " " + data.getAbilityName() + " "
                        + data.getWidth() + "x" + data.getHeight() + " orientation=" + seg.getOrientation()
                        + " set=" + set);
                results.add(result);
            }

            @Override
            public void onRelease(ResultModel model) {
                print("release", model);
            }
        };
        for (int type : new int[] {2, 4, 5}) {
            SegDetector detector = new SegDetector(type);
            detector.setup(config, new Bundle(), callback);
            PixelReadParams params = detector.getReadParams();
            int width = params.getOutputWidth();
            int height = params.getOutputHeight();
            // BGR frames carry three bytes per pixel; NV21 frames are written here only through
            // their one-byte luma plane.
            int channels = params.getPixelType() == PixelType.BGR ? 3 : 1;
            // Two frames: the left quarter bright at 0 degrees, then the left three quarters at 90.
            for (int quarters = 1; quarters <= 3; quarters += 2) {
                // BGR needs width * height * 3 bytes and NV21 needs width * height * 3 / 2, so a
                // 256 by 144 NV21 frame takes 55296 bytes. Direct buffers start zeroed, so the
                // NV21 chroma bytes stay 0.
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * (channels == 3 ? 6 : 3) / 2);
                for (int i = 0; i < width * height * channels; i++) {
                    // Absolute put leaves the position at 0. A pixel's column is i / channels %
                    // width, and it is bright when below width * quarters / 4, e.g. columns 0 to
                    // 63 of 256 for one quarter.
                    pixels.put(i, (byte) (i / channels % width < width * quarters / 4 ? 255 : 0));
                }
                detector.detect(new FramePixels(pixels, width, height, System.currentTimeMillis(), false,
                        new FramePixels.Orientation(quarters == 1 ? 0 : 90), new FramePixels.SegOrientation(0)));
            }
            // take blocks until both results are in, so a missing result hangs the run rather than
            // failing it.
            for (int i = 0; i < 2; i++) {
                // The frame's consumer owns the handle.
                AlgoHandleAdapter.destroyHandle(results.take().getResultHandle());
            }
            detector.release();
        }
    }
}
