/*
 * Lists the text rendering modes a Theme can select, AUTO being its default.
 */
package polaris.sdk.ui;

public enum TextMode {
  AUTO,
  COVERAGE,
  SDF
}
