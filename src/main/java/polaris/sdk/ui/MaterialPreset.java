/*
 * Lists three named glass presets, each a fixed row of theme values. applyTo copies all eight
 * values onto the given Theme through its chained setters and returns the result of that chain.
 */
package polaris.sdk.ui;

/** Built-in glass presets. */
public enum MaterialPreset {
  MORDEN("Morden", 15.0f, 15.0f, 1.0f, 1.0f, 1.5f, 1.0f, 0.5f, 0.5f),
  LIQUID_GLASS("LiquidGlass", 1.5f, 30.0f, 2.0f, 1.0f, 1.5f, 1.0f, 0.5f, 0.5f),
  NORMAL("Normal", 0.0f, 0.0f, 0.0f, 1.0f, 1.5f, 0.0f, 1.0f, 1.0f);

  private final String displayName;
  private final float sigma;
  private final float refraction;
  private final float dispersion;
  private final float opacity;
  private final float shine;
  private final float blur;
  private final float tint;
  private final float selectedTint;

  /**
   * The arguments follow the column order of the constant rows above: sigma, refraction,
   * dispersion, opacity, shine, blur, tint, selectedTint.
   */
  MaterialPreset(String displayName, float sigma, float refraction, float dispersion, float opacity, float shine,
                 float blur, float tint, float selectedTint) {
    this.displayName=displayName;
    this.sigma=sigma;
    this.refraction=refraction;
    this.dispersion=dispersion;
    this.opacity=opacity;
    this.shine=shine;
    this.blur=blur;
    this.tint=tint;
    this.selectedTint=selectedTint;
  }

  public String displayName() { return displayName; }

  public Theme applyTo(Theme source) {
    // A null theme fails at once, before any setter runs.
    if(source == null) throw new NullPointerException("theme");
    return source.sigma(sigma).refraction(refraction).dispersion(dispersion).opacity(opacity).shine(shine)
        .blur(blur).tint(tint).selectedTint(selectedTint);
  }
}
