package com.baidu.ar.arplay.core.pixel;

/**
 * Stand-in for the rendering engine's pixel formats that the segmentation models read.
 */
public enum PixelType {
    BGR,
    NV21
}
