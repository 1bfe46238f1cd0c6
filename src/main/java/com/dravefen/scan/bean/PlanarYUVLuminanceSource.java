/*
 * Wraps ZXing's PlanarYUVLuminanceSource over a crop of the Y plane, passing row and matrix reads
 * through to it.
 */
package com.dravefen.scan.bean;

import com.google.zxing.LuminanceSource;

/**
 * 预览帧(YUV)中扫描框区域的亮度数据
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource source;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // The final false tells ZXing not to mirror the image horizontally.
        source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
