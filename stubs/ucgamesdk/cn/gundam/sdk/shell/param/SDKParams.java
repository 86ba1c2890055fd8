// Stand-in for the UC game SDK's call parameters (the real SDK cannot be had here).
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/**
 * Named values handed to an SDK call.
 */
public class SDKParams extends HashMap<String, Object> {
}
