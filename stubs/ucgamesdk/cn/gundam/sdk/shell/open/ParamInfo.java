// Stand-in for the UC game SDK's game parameters (the real SDK cannot be had here).
package cn.gundam.sdk.shell.open;

/**
 * The game's id and screen orientation, handed to initSdk.
 */
public class ParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
