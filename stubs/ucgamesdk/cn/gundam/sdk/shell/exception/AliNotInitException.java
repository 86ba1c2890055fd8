// Stand-in for the UC game SDK's exception (the real SDK cannot be had here).
package cn.gundam.sdk.shell.exception;

/**
 * Thrown by an SDK call made before initSdk.
 */
public class AliNotInitException extends Exception {
}
