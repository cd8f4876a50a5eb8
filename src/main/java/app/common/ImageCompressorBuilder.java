package app.common;

/**
 * Builder for {@link ImageCompressor}.
 */
public class ImageCompressorBuilder {

  /**
   * Defaults are 1000 x 1000 px at quality 100; a width or height of 0 or less turns scaling off.
   */
  private int maxWidth = 1000;
  private int maxHeight = 1000;
  private int quality = 100;

  /**
   * Sets the maximum width and height to use for the image compression.
   *
   * @param width  Width to use in pixels.
   * @param height Height to use in pixels.
   * @return This builder.
   */
  public ImageCompressorBuilder setMaxSize(int width, int height) {
    maxWidth = width;
    maxHeight = height;
    return this;
  }

  /**
   * Sets the quality to use for the image compression.
   *
   * @param quality Quality to use.
   * @return This builder.
   */
  public ImageCompressorBuilder setQuality(int quality) {
    this.quality = quality;
    return this;
  }

  /**
   * Build the {@link ImageCompressor}.
   */
  public ImageCompressor build() {

    // The constructor takes quality first, then width and height.
    return new ImageCompressor(quality, maxWidth, maxHeight);
  }
}
