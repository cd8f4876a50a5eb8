package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compress images down to your desired max width and height.
 */
public class ImageCompressor {

  // The desired dimensions to use for max allowed dimensions.
  private int maxWidth;
  private int maxHeight;
  private int quality;

  /**
   * Default constructor.
   *
   * @param quality The quality to use for compressions.
   * @param width The max width to use.
   * @param height The max height to use.
   */
  public ImageCompressor(int quality, int width, int height) {

    this.quality = quality;
    maxWidth = width;
    maxHeight = height;
  }

  /**
   * Compresses the input image to the max defined width and height and saves the file to a
   * temporary cache directory.
   *
   * @param context The context to use for this method.
   * @param filename The full path and name of the file to compress.
   * @return Returns the compressed file.
   */
  public File compress(Context context, String filename, String filePrefix) {

    return compressAndSave(context, filename, filePrefix, maxWidth, maxHeight, quality);
  }

  /**
   * Compresses the input image to the max defined width and height and saves the file to a
   * temporary cache directory.
   *
   * @param context The context to use for this method.
   * @param path The full path and name of the file to compress.
   * @param maxWidth The max width to use.
   * @param maxHeight The max height to use.
   * @param quality The quality to use.
   * @return Returns the compressed file.
   */
  private static File compressAndSave(Context context, String path, String filePrefix,
      int maxWidth, int maxHeight, int quality) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      File newFile = new File(context.getCacheDir(), filePrefix + ".jpeg");
      newFile.createNewFile();
      // Orientation is read from the EXIF data of the original path, because the decoded bitmap
      // carries none.
      ExifInterface ei = new ExifInterface(path);
      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_UNDEFINED);

      Bitmap unscaledBitmap = BitmapFactory.decodeFile(path);
      // Rotate before scaling so the limits apply to the upright width and height.
      unscaledBitmap = rotateBitmap(unscaledBitmap, orientation);
      Bitmap scaledBitmap = scaleBitmap(unscaledBitmap, maxWidth, maxHeight);
      if(scaledBitmap!=null)
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      else
        unscaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      // This intermediate file is always written at JPEG quality 100; the configured quality is
      // applied only by the second Compressor pass into the external cache dir.
      byte[] bitmapdata = out.toByteArray();
      FileOutputStream fos = new FileOutputStream(newFile);
      fos.write(bitmapdata);
      fos.flush();
      fos.close();
      return new id.zelory.compressor.Compressor(context).setMaxWidth(maxWidth).setMaxHeight(maxHeight).setCompressFormat(Bitmap.CompressFormat.JPEG)
              .setQuality(quality)
              .setDestinationDirectoryPath(context.getExternalCacheDir().getAbsolutePath())
              .compressToFile(newFile);
    } catch (IOException exception) {
      exception.printStackTrace();
    }
    // After an IOException the original file is returned unchanged.
    return new File(path);
  }

  /**
   * Reduces the size of the image.
   *
   * @param bitmap    The bitmap to scale.
   * @param maxWidth  The max width that you want to resize to.
   * @param maxHeight The max height that you want to resize to.
   * @return Returns the scaled image.
   */
  private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
    // Only the longer side is checked against its limit: 4000x3000 with max 1000x1000 gives ratio
    // 0.25 and 1000x750. Within the limit the ratio stays 1, yet a copy is still made.
    if (maxHeight > 0 && maxWidth > 0) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();


      float ratio = 1;

      if (width >= height && maxWidth < width) {
        ratio = (float) maxWidth / (float) (width);
      } else if (height > width && maxHeight < height) {
        ratio = (float) maxHeight / (float) (height);

      }


      bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * ratio),
          (int) (height * ratio), true);
    }
    return bitmap;
  }
  /**
   * Rotate bitmaps based upon orientation.
   *
   * @param input The bitmap to rotate.
   * @param orientation The orientation of the bitmap.
   * @return Returns a rotated bitmap.
   */
  private static Bitmap rotateBitmap(Bitmap input, int orientation) {

    final Matrix rotationMatrix = new Matrix();

    // Mirrored EXIF orientations combine a rotation with a horizontal flip; undefined, normal and
    // unknown values return the input unchanged.
    switch (orientation) {
      case ExifInterface.ORIENTATION_UNDEFINED:
        return input;
      case ExifInterface.ORIENTATION_NORMAL:
        return input;
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        rotationMatrix.setScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotationMatrix.setRotate(180);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        rotationMatrix.setRotate(180);
        rotationMatrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE:
        rotationMatrix.setRotate(90);
        rotationMatrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotationMatrix.setRotate(90);
        break;
      case ExifInterface.ORIENTATION_TRANSVERSE:
        rotationMatrix.setRotate(-90);
        rotationMatrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotationMatrix.setRotate(-90);
        break;
      default:
        return input;
    }
    try {
      Bitmap bmRotated = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(),
          rotationMatrix, true);
      // The source is recycled only after the rotated copy exists; if that allocation runs out of
      // memory, the original is returned unrotated and still usable.
      input.recycle();
      return bmRotated;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      return input;
    }
  }
}
