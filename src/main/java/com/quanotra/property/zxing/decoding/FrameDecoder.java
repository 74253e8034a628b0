/*
 * Decodes QR codes from camera preview frames with ZXing. The constructor limits the
 * MultiFormatReader to QR_CODE. decode wraps each frame's luminance plane in a hybrid-binarized
 * bitmap, returns the code's text or null, and resets the reader after every attempt.
 */
package com.quanotra.property.zxing.decoding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 预览帧（NV21/YUV420SP）二维码识别
 */
public class FrameDecoder {

    /**
     * One reader per decoder, reused across frames; decodeWithState uses the hints set in the
     * constructor instead of taking new ones per call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    public FrameDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    /**
     * 识别一帧；data 的前 width*height 字节是亮度（Y）平面。
     *
     * @return 二维码内容，没有识别到时为 null
     */
    public String decode(byte[] data, int width, int height) {
        // Rejects frames shorter than width×height luminance bytes; 640×480 needs at least 307200.
        // Chroma bytes after the plane are never read.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // The crop covers the whole frame, and the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            // ReaderException covers codes not found as well as checksum and format errors; all of
            // them count as no code in this frame.
            return null;
        } finally {
            reader.reset();
        }
    }
}
