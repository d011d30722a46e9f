/*
 * Runs one of three segmentation models (image, hair or sky, chosen by the type given to the
 * constructor) through the Mdl detector framework and turns each frame's output mask into render
 * data. The constructor fixes the pixel read format and size for the chosen type, and the init and
 * destroy tasks load and release the matching native model. The predict task feeds a frame to the
 * model, either straight from the pixel buffer or through an algorithm handle from
 * mAlgoHandleController. Each prediction is wrapped in a SegResult holding a SegModel and
 * delivered through AsyncTaskManager to onMdlResult, which builds a RenderNodeData and passes the
 * result to mDetectorCallback.
 */
package com.baidu.ar.seg;

import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.ar.armdl.detector.MdlDetector;
import com.baidu.ar.armdl.task.MdlDestroyTask;
import com.baidu.ar.armdl.task.MdlInitTask;
import com.baidu.ar.armdl.task.MdlPredictTask;
import com.baidu.ar.arplay.core.pixel.FramePixels;
import com.baidu.ar.arplay.core.pixel.PixelReadParams;
import com.baidu.ar.arplay.core.pixel.PixelType;
import com.baidu.ar.arrender.RenderNodeData;
import com.baidu.ar.async.AsyncTaskManager;
import com.baidu.ar.bus.CallBack;
import com.baidu.ar.databasic.AlgoHandleAdapter;
import com.baidu.ar.databasic.ReserveHandleData;
import com.baidu.ar.detector.ResultModel;
import com.baidu.ar.mdl.ARMdlInterfaceJNI;
import com.baidu.ar.mdl.MdlConfig;
import com.baidu.ar.statistic.StatisticApi;

import java.nio.ByteBuffer;

/**
 * 分割模型
 */
public class SegDetector extends MdlDetector {

    /**
     * Returned by getName, so it is also the detector name stamped on every result and on the
     * setup and release models.
     */
    private static final String TAG = "SegDetector";

    /**
     * 图像分割输入宽
     */
    private int mImgSegInputWidth = 192;

    /**
     * 图像分割输入高
     */
    private int mImgSegInputHeight = 192;

    /**
     * 图像分割输出宽
     */
    private int mImgSegMaskWidth = 192;

    /**
     * 图像分割输出高
     */
    private int mImgSegMaskHeight = 192;

    /**
     * 头发分割输入宽
     */
    private int mHairSegInputWidth = 256;

    /**
     * 头发分割输入高
     */
    private int mHairSegInputHeight = 144;

    /**
     * 头发分割输出宽
     */
    private int mHairMaskWidth = 128;

    /**
     * 头发分割输出高
     */
    private int mHairMaskHeight = 224;

    /**
     * 天空分割输入宽
     */
    private int mSkySegInputWidth = 192;

    /**
     * 天空分割输入高
     */
    private int mSkySegInputHeight = 192;

    /**
     * 天空分割输出宽
     */
    private int mSkyMaskWidth = 160;

    /**
     * 天空分割输出高
     */
    private int mSkyMaskHeight = 160;

    // 2: 图像分割, 4: 头发分割, 5: 天空分割
    private int mMdlType = 2;

    /**
     * Only the hair handle path passes this on, via setHandleMaskThreshold; it stays 0 until
     * setMaskThreshold is called.
     */
    private float mMaskThreshold = 0f;

    /**
     * Overwritten from each frame in predict; the orientation helpers read this field instead of
     * taking an argument.
     */
    protected boolean mIsFrontCamera;

    /**
     * Device orientation in degrees, copied from each frame in predict before the orientation
     * helpers run.
     */
    protected int mOrientationDegree;
    // 是否使用 Handle 方式 true 使用
    // false 不使用
    private boolean mUsePaasHandle = true;

    // 是否需要同步渲染
    private boolean mEnableSyncRender = true;

    public SegDetector(int mdlType) {
        AsyncTaskManager.getInstance().registerCallBack(this);
        mMdlType = mdlType;
        // updateReadParams then sets the pixel type and output size that match mMdlType.
        mReadParams = new PixelReadParams(PixelType.BGR);
        updateReadParams();
    }

    /**
     * Takes effect on the next hair prediction that goes through a handle; the other types never
     * read it.
     */
    public void setMaskThreshold(float maskThreshold) {
        mMaskThreshold = maskThreshold;
    }

    /**
     * Forwarded to setHandleInput on every handle-based prediction, for all three types.
     */
    public void setEnableSyncRender(boolean enableSyncRender) {
        mEnableSyncRender = enableSyncRender;
    }

    /**
     * Sets the format and size frames are converted to before prediction: image segmentation reads
     * BGR at 192x192, hair NV21 at 256x144 and sky NV21 at 192x192. Any other type falls back to
     * the image settings.
     */
    private void updateReadParams() {
        switch (mMdlType) {
        case 2:
            mReadParams.setPixelType(PixelType.BGR);
            mReadParams.setOutputWidth(mImgSegInputWidth);
            mReadParams.setOutputHeight(mImgSegInputHeight);
            break;
        case 4:
            mReadParams.setPixelType(PixelType.NV21);
            mReadParams.setOutputWidth(mHairSegInputWidth);
            mReadParams.setOutputHeight(mHairSegInputHeight);
            break;
        case 5:
            mReadParams.setPixelType(PixelType.NV21);
            mReadParams.setOutputWidth(mSkySegInputWidth);
            mReadParams.setOutputHeight(mSkySegInputHeight);
            break;
        default:
            mReadParams.setPixelType(PixelType.BGR);
            mReadParams.setOutputWidth(mImgSegInputWidth);
            mReadParams.setOutputHeight(mImgSegInputHeight);
            break;
        }

    }

    /**
     * Builds the task that loads the native model for mMdlType from config.modelPaths[0], using
     * the asset-directory variant when config.isFromAsset is set. The native return code is passed
     * back, and an unknown type returns -1 without loading anything.
     */
    @Override
    public MdlInitTask onCreateInitTask(Bundle params) {
        return new MdlInitTask(mMdlType) {
            @Override
            public int executeInit(MdlConfig config) {
                int ret = -1;
                String modelStr = config.modelPaths[0];
                switch (SegDetector.this.mMdlType) {
                case 2:
                    // Two-int output array filled by the native human segmentation init.
                    int[] modelWHAK = new int[2];
                    if (config.isFromAsset) {
                        ret = ARMdlInterfaceJNI.initHumanSegFromAssetDir(modelStr, 1, modelWHAK);
                    } else {
                        ret = ARMdlInterfaceJNI.initHumanSeg(modelStr, 1, modelWHAK);
                    }
                    break;
                case 4:
                    if (config.isFromAsset) {
                        ret = ARMdlInterfaceJNI.initHairSegFromAssetDir(modelStr);
                    } else {
                        ret = ARMdlInterfaceJNI.initHairSeg(modelStr);
                    }
                    break;
                case 5:
                    if (config.isFromAsset) {
                        ret = ARMdlInterfaceJNI.initSkySegFromAssetDir(modelStr);
                    } else {
                        ret = ARMdlInterfaceJNI.initSkySeg(modelStr);
                    }
                    break;
                default:
                    break;
                }
                return ret;
            }

            @Override
            public String getTag() {
                return "seg";
            }
        };
    }

    /**
     * Releases the native model that matches mMdlType. It returns 0 whatever the type, and an
     * unknown type releases nothing.
     */
    @Override
    public MdlDestroyTask onCreateDestroyTask() {
        return new MdlDestroyTask(mMdlType) {
            @Override
            public int executeDestroy() {
                switch (SegDetector.this.mMdlType) {
                case 2:
                    ARMdlInterfaceJNI.releaseHumanSeg();
                    break;
                case 4:
                    ARMdlInterfaceJNI.releaseHairSeg();
                    break;
                case 5:
                    ARMdlInterfaceJNI.releaseSkySeg();
                    break;
                default:
                    break;
                }
                return 0;
            }

            @Override
            public String getTag() {
                return "seg";
            }
        };
    }

    /**
     * Creates the per-frame task. Its predict reads the frame, runs the model for mMdlType and
     * packs the mask, its size and its orientation into a SegResult carrying the frame's
     * timestamp.
     */
    @Override
    public MdlPredictTask onMdlExecute(final FramePixels p) {
        return new MdlPredictTask(mMdlType, p) {
            @Override
            public SegResult predict(FramePixels pixels) {
                SegResult bgSegResult = new SegResult();
                ByteBuffer input = pixels.getPixelsAddress();
                int width = pixels.getWidth();
                int height = pixels.getHeight();
                long timeStamp = pixels.getTimestamp();
                boolean isFrontCamera = pixels.isFrontCamera();
                int orientDeg = pixels.getOrientation().getDegree();
                // The handle receives this value, while the native predict call receives the
                // orientation computed from the degree and the camera facing.
                int segOrientation = pixels.getSegOrientation().getValue();
                // Kept only for an unknown type; each known case replaces it with the value from
                // its own orientation helper.
                int resultOrientation = orientDeg;
                byte[] result = null;
                int resultWidth = 0;
                int resultHeight = 0;
                long handle = 0;
                bgSegResult.setTimestamp(timeStamp);
                // These two fields must be set before the switch, because the orientation helpers
                // read them.
                mIsFrontCamera = isFrontCamera;
                mOrientationDegree = orientDeg;
                switch (SegDetector.this.mMdlType) {
                case 2:
                    int[] hasLightInfoAndAngleGoodResult = new int[2];
                    // The buffer is zero-filled at 192*192 = 36864 bytes. It is returned as-is if
                    // the handle path gives no reserve data.
                    result = new byte[mImgSegMaskWidth * mImgSegMaskHeight];
                    resultWidth = mImgSegMaskWidth;
                    resultHeight = mImgSegMaskHeight;
                    resultOrientation = getImgSegInputOrientation();
                    long startTime = SystemClock.elapsedRealtime();
                    // Without handles, the frame buffer goes straight to the native call, which
                    // writes into result. With handles but a null controller, no prediction runs:
                    // the zero-filled buffer is returned and the timing is still recorded.
                    if (!mUsePaasHandle) {
                        ARMdlInterfaceJNI.predictHumanSeg(input, width, height, resultOrientation,
                                isFrontCamera, result, hasLightInfoAndAngleGoodResult, 0L);
                    } else if (mAlgoHandleController != null) {
                        try {
                            // The handle sequence is: create the handle, set its input, mark it in
                            // use, predict with null buffers so the native side works through the
                            // handle, then clear the in-use mark and read the output back.
                            handle = mAlgoHandleController.createHandle();
                            // 11 is the value getAlgoType returns for type 2; the hair and sky
                            // paths pass 13 and 12 in the same way.
                            mAlgoHandleController.setHandleInput(handle, 11,
                                    timeStamp, 2, width, height, isFrontCamera,
                                    segOrientation, mEnableSyncRender, input);
                            mAlgoHandleController.setUsingHandle(handle);
                            ARMdlInterfaceJNI.predictHumanSeg(null, width, height, resultOrientation, isFrontCamera,
                                    null, hasLightInfoAndAngleGoodResult, handle);
                            // The controller is checked again after the native call. If it is
                            // gone, the handle is destroyed, the zero-filled buffer remains the
                            // result and no handle is attached.
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                                ReserveHandleData reserveHandleData = new ReserveHandleData();
                                mAlgoHandleController.getHandleReserveData(handle, reserveHandleData);
                                // Only the first byte array of the reserve data becomes the mask;
                                // a null or empty list leaves the preallocated buffer in place.
                                if (reserveHandleData.getByteArrayListData() != null
                                        && reserveHandleData.getByteArrayListData().size() > 0) {
                                    result = reserveHandleData.getByteArrayListData().get(0);
                                }
                                // On this path the handle is not destroyed here; it is carried on
                                // the result instead.
                                bgSegResult.setResultHandle(handle);
                            } else {
                                AlgoHandleAdapter.destroyHandle(handle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception the handle is released and the timing record is
                            // skipped, but a result without a mask is still built below.
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                            }
                            AlgoHandleAdapter.destroyHandle(handle);
                            result = null;
                            break;
                        }
                    }
                    // The time covers the whole prediction, including handle setup and read-back.
                    // For example, a start at 1000 ms and an end at 1018 ms records 18.
                    StatisticApi.getPerformanceApi().recordAlgoTimeCost(
                            "bg_seg", "predict",
                            SystemClock.elapsedRealtime() - startTime, 0);
                    break;
                case 4:
                    // The hair mask is 128x224 = 28672 bytes, and the model is told this mask
                    // size, while the input is read at 256x144.
                    result = new byte[mHairMaskWidth * mHairMaskHeight];
                    resultWidth = mHairMaskWidth;
                    resultHeight = mHairMaskHeight;
                    resultOrientation = getHairSegInputOrientation();
                    startTime = SystemClock.elapsedRealtime();
                    if (!mUsePaasHandle) {
                        // The hair helper returns degrees (0, 90, 180 or 270) rather than the 0-3
                        // codes the other two types use.
                        ARMdlInterfaceJNI.predictHairSeg(input, width, height, mHairMaskWidth, mHairMaskHeight, 1,
                                resultOrientation, false, result, 0L);
                    } else if (mAlgoHandleController != null) {
                        try {
                            handle = mAlgoHandleController.createHandle();
                            mAlgoHandleController.setHandleInput(handle,
                                    13,
                                    timeStamp, 0, width, height,
                                    isFrontCamera, segOrientation, mEnableSyncRender, input);
                            mAlgoHandleController.setUsingHandle(handle);
                            // Hair is the only type that gets a mask threshold, set after the
                            // handle is marked in use and before prediction.
                            mAlgoHandleController.setHandleMaskThreshold(handle, mMaskThreshold);
                            ARMdlInterfaceJNI.predictHairSeg(null, width, height, mHairMaskWidth, mHairMaskHeight, 1,
                                    resultOrientation, false, null, handle);
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                                // Unlike image segmentation, the mask comes from
                                // getHandleMaskData, and whatever that returns replaces the
                                // preallocated buffer.
                                result = mAlgoHandleController.getHandleMaskData(handle);
                                bgSegResult.setResultHandle(handle);
                            } else {
                                AlgoHandleAdapter.destroyHandle(handle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                            }
                            AlgoHandleAdapter.destroyHandle(handle);
                            result = null;
                            break;
                        }

                    }
                    StatisticApi.getPerformanceApi().recordAlgoTimeCost(
                            "hair_seg", "predict",
                            SystemClock.elapsedRealtime() - startTime, 0);
                    break;
                case 5:
                    // The sky mask is 160x160 = 25600 bytes, while the input is read at 192x192.
                    result = new byte[mSkyMaskWidth * mSkyMaskHeight];
                    resultWidth = mSkyMaskWidth;
                    resultHeight = mSkyMaskHeight;
                    resultOrientation = getSkySegInputOrientation();
                    startTime = SystemClock.elapsedRealtime();
                    if (!mUsePaasHandle) {
                        ARMdlInterfaceJNI.predictSkySeg(input, width, height, resultWidth, resultHeight, 1,
                                resultOrientation, false, result, 0L);
                    } else if (mAlgoHandleController != null) {
                        try {
                            handle = mAlgoHandleController.createHandle();
                            // 12 is the value getAlgoType returns for type 5.
                            mAlgoHandleController.setHandleInput(handle,
                                    12,
                                    timeStamp, 0, width, height,
                                    isFrontCamera, segOrientation, mEnableSyncRender, input);
                            mAlgoHandleController.setUsingHandle(handle);
                            ARMdlInterfaceJNI.predictSkySeg(null, width, height,
                                    resultWidth, resultHeight, 1, resultOrientation, false, null, handle);
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                                result = mAlgoHandleController.getHandleMaskData(handle);
                                bgSegResult.setResultHandle(handle);
                            } else {
                                AlgoHandleAdapter.destroyHandle(handle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mAlgoHandleController != null) {
                                mAlgoHandleController.setUsingHandle(0);
                            }
                            AlgoHandleAdapter.destroyHandle(handle);
                            result = null;
                            break;
                        }

                    }
                    StatisticApi.getPerformanceApi().recordAlgoTimeCost(
                            "sky_seg", "predict",
                            SystemClock.elapsedRealtime() - startTime, 0);
                    break;
                default:
                    break;
                }
                // Every path reaches this line, including exceptions and unknown types. An unknown
                // type gives a null mask of size 0x0, which onMdlResult treats as having no render
                // data.
                bgSegResult.setModel(new SegModel(result, resultWidth, resultHeight,
                        resultOrientation, pixels.isFrontCamera()));
                bgSegResult.setDetectorName(SegDetector.this.getName());
                return bgSegResult;
            }

            @Override
            public String getTag() {
                return "seg";
            }
        };
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected int getMdlType() {
        return mMdlType;
    }

    /**
     * Receives each result that predict produces. Render data is attached only when the mask is
     * non-empty and both sizes are positive, and the callback is notified in either case.
     */
    @CallBack
    public void onMdlResult(SegResult result) {
        int width = result.getBgSegModel().getWidth();
        int height = result.getBgSegModel().getHeight();
        byte[] segResult = result.getBgSegModel().getResult();
        int orientation = result.getBgSegModel().getOrientation();
        if (width > 0 && height > 0 && segResult != null && segResult.length > 0) {
            String abilityName = "";
            switch (mMdlType) {
            case 2:
                abilityName = "ability_image_segmentation";
                break;
            case 4:
                abilityName = "ability_hair_segmentation";
                break;
            case 5:
                abilityName = "ability_sky_segmentation";
                break;
            default:
                abilityName = "ability_image_segmentation";
                break;

            }

            // 这些方向下输出宽高互换
            int[] sizeOfTransform = new int[2];
            // Image masks are 192x192 and sky masks 160x160, so swapping changes nothing for them.
            // A hair mask 128 wide and 224 tall at orientation 0 or 180 becomes render width 224
            // and height 128, while at 90 or 270 it stays 128x224.
            if (orientation == 0 || orientation == 180 || orientation == 2) {
                sizeOfTransform[1] = width;
                sizeOfTransform[0] = height;
            } else {
                sizeOfTransform[0] = width;
                sizeOfTransform[1] = height;
            }
            RenderNodeData renderNodeData = new RenderNodeData();
            renderNodeData.setAbilityName(abilityName);
            renderNodeData.setWidth(sizeOfTransform[0]);
            renderNodeData.setHeight(sizeOfTransform[1]);
            renderNodeData.setMaskData(segResult);
            result.setResultData(renderNodeData);
        }
        if (mDetectorCallback != null) {
            mDetectorCallback.onDetected(result);
        }
    }

    /**
     * Reports a successful setup to the callback, with this detector's name and algorithm type.
     */
    @Override
    protected void setupFrameDetector() {
        if (mDetectorCallback != null) {
            mDetectorCallback.onSetup(new ResultModel(getName(), true, getAlgoType()));
        }
    }

    /**
     * After notifying the callback, it removes the registration that the constructor made with
     * AsyncTaskManager.
     */
    @Override
    protected void releaseFrameDetector() {
        if (mDetectorCallback != null) {
            mDetectorCallback.onRelease(new ResultModel(getName(), true, getAlgoType()));
        }
        AsyncTaskManager.getInstance().unRegisterCallBack(this);
    }

    /**
     * 图像分割输入方向
     */
    private int getImgSegInputOrientation() {
        // Maps degree and camera facing to a 0-3 code: -90 gives 0 and 90 gives 2 for either
        // camera, and 180 gives 1 for the front camera or 3 for the back. Any other degree, such
        // as 0, gives 3 for the front camera or 1 for the back.
        int result = 0;
        switch (mOrientationDegree) {
        case -90:
            result = 0;
            break;
        case 90:
            result = 2;
            break;
        case 180:
            result = mIsFrontCamera ? 1 : 3;
            break;
        default:
            result = mIsFrontCamera ? 3 : 1;
            break;
        }

        return result;
    }

    /**
     * 天空分割输入方向
     */
    private int getSkySegInputOrientation() {
        // Matches the image mapping for 180 and for the default case, but here -90 and 90 also
        // depend on facing: -90 gives 2 for the front camera or 0 for the back, and 90 gives 0 for
        // the front or 2 for the back.
        int result = 0;
        switch (mOrientationDegree) {
        case -90:
            result = mIsFrontCamera ? 2 : 0;
            break;
        case 90:
            result = mIsFrontCamera ? 0 : 2;
            break;
        case 180:
            result = mIsFrontCamera ? 1 : 3;
            break;
        default:
            result = mIsFrontCamera ? 3 : 1;
            break;
        }
        return result;
    }

    /**
     * 头发分割输入方向
     */
    private int getHairSegInputOrientation() {
        // The same mapping as the image helper, in degrees: -90 gives 0 and 90 gives 180, 180
        // gives 90 for the front camera or 270 for the back, and any other degree gives 270 for
        // the front or 90 for the back.
        int result = 0;
        switch (mOrientationDegree) {
        case -90:
            result = 0;
            break;
        case 90:
            result = 180;
            break;
        case 180:
            result = mIsFrontCamera ? 90 : 270;
            break;
        default:
            result = mIsFrontCamera ? 270 : 90;
            break;
        }
        return result;
    }

    /**
     * Value reported in the setup and release models. Types other than 4 and 5 give 11, the same
     * value the image handle input uses.
     */
    private int getAlgoType() {
        int type = 11;
        switch (mMdlType) {
        case 2:
            type = 11;
            break;
        case 4:
            type = 13;
            break;
        case 5:
            type = 12;
            break;
        }
        return type;
    }
}
