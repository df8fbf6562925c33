package stream;

public class Dimension {

  public final int width;

  public final int height;


    /**
         * Create a new instance dimension with height and width,
         * exactly as provided.
         * @param width
         * @param height
         */
        public Dimension(int width, int height) {
                this.width = width;
                this.height = height;
            }

      /**
   * Create a new instance dimension with height and width,
   * exactly as provided, unless {@code rotation} is not a
   * multiple of 180 degrees, in which case the height and width
   * are flipped.
   * @param width
   * @param height
   * @param rotation
   */
  public Dimension(int width, int height, int rotation) {
    // A multiple of 180, such as 0, 180, -180 or 360, keeps the sides as given. Any other value
    // swaps them: (640, 480, 90) gives 480x640, and so does 45.
    if(rotation % 180 == 0) {
      this.width = width;
      this.height  = height;
    } else {
      this.width = height;
      this.height = width;

    }
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  /**
   * Each side is truncated toward zero, e.g. 333 * 0.5 gives 166.
   */
  public Dimension scale(float scaleFactor) {
    return new Dimension(
      (int) (width  * scaleFactor),
      (int) (height * scaleFactor)
    );
  }

  /**
   * Integer division truncates, e.g. 641 / 2 gives 320. A divisor of 0 throws ArithmeticException.
   */
  public Dimension divide(int divisor) {
    return new Dimension(
      width  / divisor,
      height / divisor
    );
  }

    @Override
    public String toString() {
            return width + "x" + height;
        }

}
