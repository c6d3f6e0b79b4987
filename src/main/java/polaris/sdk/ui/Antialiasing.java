package polaris.sdk.ui;

/** Edge quality mode. */
public enum Antialiasing { OFF, ANALYTIC, HIGH }
