/*
 * Moves one scalar toward a target, keeping value, velocity and the last timestamp between calls.
 * to advances a damped spring in closed form, and follow uses an exponential approach. Both snap
 * to the target on first use or when layoutChanged is set, clamp each step to 0..0.1 s, and settle
 * exactly on the target once close enough.
 */
package polaris.sdk.ui;

/** Analytic retargetable spring. Retargeting preserves position and velocity. */
public final class MotionValue {
  private double value, velocity, last; private boolean initialized;
  public MotionValue() {}
  public MotionValue(float initial) { snap(initial, 0); }
  public void snap(float value, double nowSeconds) { this.value=value; velocity=0; last=nowSeconds; initialized=true; }
  public float value() { return (float) value; }
  public float velocity() { return (float) velocity; }

  public float to(float target, double nowSeconds, float frequency, float damping, boolean layoutChanged) {
    if (!initialized || layoutChanged) { snap(target, nowSeconds); return target; }
    // A repeated or earlier timestamp gives dt 0 and leaves the value unchanged; a pause longer
    // than 0.1 s advances only 0.1 s.
    double dt=Math.max(0, Math.min(.1, nowSeconds - last)); last=nowSeconds;
    if(dt==0) return (float) value;
    // Damping is kept within .05..0.999, so the root below stays real and nonzero and the spring
    // stays underdamped.
    double omega=Math.max(.1, frequency), zeta=Math.max(.05, Math.min(.999, damping));
    double omegaD=omega*Math.sqrt(1-zeta*zeta), x=value-target, v=velocity;
    // c2 is chosen so the derivative of the offset at dt 0 equals the current velocity, which
    // keeps motion continuous when the target changes.
    double c2=(v+zeta*omega*x)/omegaD, cos=Math.cos(omegaD*dt), sin=Math.sin(omegaD*dt), e=Math.exp(-zeta*omega*dt);
    double nextOffset=e*(x*cos+c2*sin);
    // The exact derivative of the offset, so velocity carries into the next call.
    velocity=e*(-x*omegaD*sin+c2*omegaD*cos-zeta*omega*(x*cos+c2*sin));
    value=target+nextOffset;
    // Once both offset and speed fall below the thresholds, the spring is pinned to the target so
    // it stops instead of drifting forever.
    if(Math.abs(value-target)<.00002 && Math.abs(velocity)<.0002) { value=target; velocity=0; }
    return (float) value;
  }

  /** Exact exponential slew with no underdamped overshoot. */
  public float follow(float target, double nowSeconds, float responsePerSecond, boolean layoutChanged) {
    if (!initialized || layoutChanged) { snap(target, nowSeconds); return target; }
    double dt=Math.max(0, Math.min(.1, nowSeconds - last)); last=nowSeconds;
    if(dt==0) return (float) value;
    double before=value;
    // Each step closes the fraction 1-e^(-k*dt) of the gap, with k at least 1; for k 10 and dt
    // 0.016, about 0.148 of the remaining distance is covered.
    value += (target-value) * -Math.expm1(-Math.max(1, responsePerSecond)*dt);
    // Velocity is the average over this step, which keeps velocity() meaningful for follow too.
    velocity=(value-before)/dt;
    if(Math.abs(value-target)<.00002) { value=target; velocity=0; }
    return (float) value;
  }
  public static float clamp(float value) { return Math.max(0,Math.min(1,value)); }
}
