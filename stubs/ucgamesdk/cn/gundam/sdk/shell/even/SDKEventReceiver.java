// Stand-in for the UC game SDK's event receiver (the real SDK cannot be had here).
package cn.gundam.sdk.shell.even;

/**
 * Base of the objects that receive SDK events: each of their methods marked {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}
