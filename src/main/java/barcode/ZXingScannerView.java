/*
 * Decodes barcodes from camera preview frames on top of the scanner base view. A ZXing
 * MultiFormatReader is set up with the allowed formats and rebuilt whenever they change. Each
 * frame is rotated on portrait screens, cropped to the framing rectangle, binarized and decoded. A
 * miss asks the camera for one more frame, while a hit is posted to the main thread, which clears
 * the handler, stops the preview and delivers the result. With no handler set, onPreviewFrame
 * returns at once and asks for no further frame.
 */
package barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import me.dm7.barcodescanner.core.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends me.dm7.barcodescanner.core.BarcodeScannerView {

    /**
     * Reused for every frame; decodeWithState keeps state between calls, so reset() follows each
     * decode.
     */
    private MultiFormatReader reader;
    private ResultHandler resultHandler;
    /**
     * Null means the full supportedFormats list is used.
     */
    private List<BarcodeFormat> formats;

    public static interface ResultHandler {
        public void handleResult(Result rawResult);
    }

    public static final List<BarcodeFormat> supportedFormats = new ArrayList<BarcodeFormat>();
    static {
        supportedFormats.add(BarcodeFormat.UPC_A);
        supportedFormats.add(BarcodeFormat.UPC_E);
        supportedFormats.add(BarcodeFormat.EAN_13);
        supportedFormats.add(BarcodeFormat.EAN_8);
        supportedFormats.add(BarcodeFormat.RSS_14);
        supportedFormats.add(BarcodeFormat.CODE_39);
        supportedFormats.add(BarcodeFormat.CODE_93);
        supportedFormats.add(BarcodeFormat.CODE_128);
        supportedFormats.add(BarcodeFormat.ITF);
        supportedFormats.add(BarcodeFormat.CODABAR);
        supportedFormats.add(BarcodeFormat.QR_CODE);
        supportedFormats.add(BarcodeFormat.DATA_MATRIX);
        supportedFormats.add(BarcodeFormat.PDF_417);
    }

    public ZXingScannerView(Context context) {
        super(context);
        setupReader();
    }

    /**
     * Builds a new reader instead of changing the old one; POSSIBLE_FORMATS limits which decoders
     * MultiFormatReader tries.
     */
    private void setupReader() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());

        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return supportedFormats;
        }
        return formats;
    }

    /**
     * Returns null when the base view has no framing rectangle, or when the crop does not fit the
     * frame: the PlanarYUVLuminanceSource constructor throws and the catch swallows it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if(rect == null) {
            return null;
        }

        PlanarYUVLuminanceSource source = null;

        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        } catch(Exception e) {}

        return source;
    }

    /**
     * Unlike setResultHandler, this also resumes the preview, so frames start arriving.
     */
    public void startScanning(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(resultHandler == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            // Rotates the luminance plane 90 degrees clockwise. With width 4 and height 2, the
            // byte at x=1, y=0 (index 1) lands at 1*2+2-0-1 = 3, which is row 1, column 1 of the
            // new 2-wide image. Only the first width*height bytes are written.
            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                byte[] rotatedData = new byte[data.length];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++)
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
                // The rotated image is old-height wide and old-width tall, so the crop must use
                // the swapped sizes.
                int tmp = width;
                width = height;
                height = tmp;
                data = rotatedData;
            }

            Result rawResult;
            final PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);

            if (source != null) {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = reader.decodeWithState(binaryBitmap);
                } catch (ReaderException re) {
                    rawResult = null;
                } catch (NullPointerException npe) {
                    rawResult = null;
                } catch (ArrayIndexOutOfBoundsException aoe) {
                    rawResult = null;
                } finally {
                    // Runs whether decoding succeeded or threw, so the next frame starts from a
                    // clean reader.
                    reader.reset();
                }
            } else {
                rawResult = null;
            }

            if (rawResult != null) {
                final Result result = rawResult;
                // Frames arrive off the main thread; posting to the main looper makes the handler
                // and stopCameraPreview run on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        ResultHandler tmpResultHandler = ZXingScannerView.this.resultHandler;
                        // The handler is cleared before stopCameraPreview(). A second result
                        // posted before this runs then finds null, so each handler is called at
                        // most once.
                        ZXingScannerView.this.resultHandler = null;

                        stopCameraPreview();
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(result);
                        }
                    }
                });
            } else {
                // Requests exactly one more frame; this is how scanning keeps going after a miss.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            // Once an exception lands here, no new one-shot callback is registered, so frames stop
            // until the preview is resumed.
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Passing null restores supportedFormats, since setupReader reads through getFormats.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        setupReader();
    }

    /**
     * Sets the handler only; unlike startScanning, it does not resume the preview.
     */
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
