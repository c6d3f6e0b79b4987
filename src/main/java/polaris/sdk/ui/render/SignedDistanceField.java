/*
 * Turns a coverage grid into 8-bit signed-distance bytes. Encode seeds two squared-distance grids,
 * transform runs a separable exact distance transform on each (columns first, then rows), and line
 * computes one 1D pass as the lower envelope of parabolas.
 */
package polaris.sdk.ui.render;

/** Deterministic float-array signed-distance-field encoder. */
final class SignedDistanceField {
  /**
   * Large but finite, so the parabola intersection in line never computes infinity minus infinity,
   * which would give NaN.
   */
  private static final double FAR = 1e12;

  static byte[] encode(float[] coverage, int width, int height, float range) {
    if (width < 1 || height < 1 || coverage.length != width * height || !Float.isFinite(range) || range <= 0)
      throw new IllegalArgumentException("SDF size/range");
    double[] inside = new double[coverage.length];
    double[] outside = new double[coverage.length];
    for (int i = 0; i < coverage.length; i++) {
      double c = Math.max(0, Math.min(1, coverage[i]));
      // Partial pixels seed a squared offset from the 0.5 edge: coverage .8 starts at .09 in the
      // inside grid and at 0 in the outside grid.
      inside[i] = c >= 1 ? FAR : c <= 0 ? 0 : Math.pow(Math.max(0, c - .5), 2);
      outside[i] = c <= 0 ? FAR : c >= 1 ? 0 : Math.pow(Math.max(0, .5 - c), 2);
    }
    transform(inside, width, height);
    transform(outside, width, height);
    byte[] result = new byte[coverage.length];
    for (int i = 0; i < result.length; i++) {
      double distance = Math.sqrt(inside[i]) - Math.sqrt(outside[i]);
      // Distance is positive inside the shape, and ±range maps to 1 and 0: with range 4, a
      // distance of 2 gives .75, stored as 191.
      double alpha = .5 + distance / (2 * range);
      result[i] = (byte) Math.round(255 * Math.max(0, Math.min(1, alpha)));
    }
    return result;
  }

  private static void transform(double[] values, int width, int height) {
    int size = Math.max(width, height);
    double[] input = new double[size], output = new double[size], boundaries = new double[size + 1];
    int[] locations = new int[size];
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) input[y] = values[y * width + x];
      line(input, output, locations, boundaries, height);
      for (int y = 0; y < height; y++) values[y * width + x] = output[y];
    }
    for (int y = 0; y < height; y++) {
      int row = y * width;
      System.arraycopy(values, row, input, 0, width);
      line(input, output, locations, boundaries, width);
      System.arraycopy(output, 0, values, row, width);
    }
  }

  private static void line(double[] input, double[] output, int[] locations, double[] th, int n) {
    int k = 0;
    locations[0] = 0;
    th[0] = Double.NEGATIVE_INFINITY;
    th[1] = Double.POSITIVE_INFINITY;
    for (int q = 1; q < n; q++) {
      // s is where the parabola rooted at q drops below the last kept one; kept parabolas that
      // this hides are popped.
      double s = ((input[q] + (double) q * q) - (input[locations[k]] + (double) locations[k] * locations[k])) / (2.0 * (q - locations[k]));
      while (k > 0 && s <= th[k]) {
        k--;
        s = ((input[q] + (double) q * q) - (input[locations[k]] + (double) locations[k] * locations[k])) / (2.0 * (q - locations[k]));
      }
      k++;
      locations[k] = q;
      th[k] = s;
      th[k + 1] = Double.POSITIVE_INFINITY;
    }
    int j = 0;
    for (int q = 0; q < n; q++) {
      while (th[j + 1] < q) j++;
      double dx = q - locations[j];
      output[q] = dx * dx + input[locations[j]];
    }
  }
}
