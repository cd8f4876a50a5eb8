package barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eb.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import n5.a_2;
import n5.c_2;
import n5.e_2;
import n5.h_2;
import n5.j_2;
import n5.l_2;
import n5.m_2;

public class ZXingScannerView extends eb.a_2 {

    private h_2 reader;
    private ResultHandler resultHandler;
    private List<a_2> formats;

    public static interface ResultHandler {
        public void handleResult(m_2 rawResult);
    }

    /**
     * Used whenever formats is null. setupReader reads it when the view is built and again in
     * setFormats.
     */
    public static final List<a_2> supportedFormats = new ArrayList<a_2>();
    static {
        supportedFormats.add(a_2.UPC_A);
        supportedFormats.add(a_2.UPC_E);
        supportedFormats.add(a_2.EAN_13);
        supportedFormats.add(a_2.EAN_8);
        supportedFormats.add(a_2.RSS_14);
        supportedFormats.add(a_2.CODE_39);
        supportedFormats.add(a_2.CODE_93);
        supportedFormats.add(a_2.CODE_128);
        supportedFormats.add(a_2.ITF);
        supportedFormats.add(a_2.CODABAR);
        supportedFormats.add(a_2.QR_CODE);
        supportedFormats.add(a_2.DATA_MATRIX);
        supportedFormats.add(a_2.PDF_417);
    }

    public ZXingScannerView(Context context) {
        super(context);
        setupReader();
    }

    private void setupReader() {
        Map<e_2, Object> hints = new EnumMap<e_2, Object>(e_2.class);
        // The format list is fixed into the reader here, so setFormats must rebuild the reader.
        hints.put(e_2.POSSIBLE_FORMATS, getFormats());

        reader = new h_2();
        reader.d(hints);
    }

    public Collection<a_2> getFormats() {
        if(formats == null) {
            return supportedFormats;
        }
        return formats;
    }

    public j_2 buildLuminanceSource(byte[] data, int width, int height) {
        // A null rect skips decoding for this frame.
        Rect rect = b(width, height);
        if(rect == null) {
            return null;
        }

        j_2 source = null;

        try {
            source = new j_2(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        } catch(Exception e) {}

        return source;
    }

    public void startScanning(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.c();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler the frame is dropped and the one-shot callback is not re-armed.
        if(resultHandler == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            // Rotates the first width*height bytes 90° clockwise. Pixel (x, y) moves to row x,
            // column height-1-y. With width 4 and height 3, index 0 moves to index 2. The
            // remaining bytes stay zero.
            if (f_2.a(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                byte[] rotatedData = new byte[data.length];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++)
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
                int tmp = width;
                width = height;
                height = tmp;
                data = rotatedData;
            }

            m_2 rawResult;
            final j_2 source = buildLuminanceSource(data, width, height);

            if (source != null) {
                c_2 binaryBitmap = new c_2(new r5.j_2(source));
                try {
                    rawResult = reader.c(binaryBitmap);
                } catch (l_2 re) {
                    rawResult = null;
                } catch (NullPointerException npe) {
                    rawResult = null;
                } catch (ArrayIndexOutOfBoundsException aoe) {
                    rawResult = null;
                } finally {
                    // Resets the reader after every attempt, hit or miss, before the next frame.
                    reader.reset();
                }
            } else {
                rawResult = null;
            }

            if (rawResult != null) {
                final m_2 result = rawResult;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        ResultHandler tmpResultHandler = ZXingScannerView.this.resultHandler;
                        // The handler is cleared before g(). A second result posted before this
                        // runs then finds null, so each handler is called at most once.
                        ZXingScannerView.this.resultHandler = null;

                        g();
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(result);
                        }
                    }
                });
            } else {
                // Only a miss asks for the next frame here.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    public void setFormats(List<a_2> formats) {
        this.formats = formats;
        setupReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
