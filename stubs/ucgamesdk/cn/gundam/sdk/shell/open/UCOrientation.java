// Stand-in for the UC game SDK's screen orientation (the real SDK cannot be had here).
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
