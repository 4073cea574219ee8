/**
 * Platform data: help and about texts, the title's platform entries and their switches.
 */
public class Platform {
    public static final String[] helpText = {"\u65b9\u5411\u952e\u884c\u8d70\uff0c#\u952e\u5207\u6362\u75be\u884c\uff0c\u53ef\u7a7f\u8fc7\u969c\u788d\u3002\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u67e5\u770b\u5c5e\u6027\u3001\u88c5\u5907\u3001\u6280\u80fd\u3001\u4efb\u52a1\u4e0e\u7269\u54c1\uff1b\u53f3\u8f6f\u952e\u6253\u5f00\u9009\u9879\u3002\u9047\u5230\u654c\u4eba\u8fdb\u5165\u6218\u6597\uff1a\u884c\u52a8\u6761\u6ee1\u65f6\u9009\u62e9\u653b\u3001\u836f\u3001\u5546\u3001\u6280\u6216\u5927\u62db\uff0c\u786e\u8ba4\u952e\u6267\u884c\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002"};
    public static final String[] aboutText = {"\u56de\u5408\u5236\u89d2\u8272\u626e\u6f14\u6e38\u620f\u3002\u5e26\u9886\u4e3b\u89d2\u4e0e\u540c\u4f34\u8d70\u904d\u57ce\u4e2d\uff0c\u51fb\u8d25\u654c\u4eba\uff0c\u5b8c\u6210\u4efb\u52a1\uff0c\u8d2d\u4e70\u88c5\u5907\u4e0e\u836f\u54c1\uff0c\u53d8\u5f97\u66f4\u5f3a\u3002"};
    /** Labels of the platform entries; entry 2 opens the download list, entry 6 the website. */
    public static final String[] links = {null, null, "\u66f4\u591a\u6e38\u620f", null, null, null, "\u6e38\u620f\u5b98\u7f51"};
    /** Platform switches; flag 5 asks for activation before a game starts. */
    public static final boolean[] flags = new boolean[6];
    public static boolean extraEnabled;

    public static void openLink(int i) {
        GameListScreen.isWebsiteMode = i == 6;
        GameCanvas.returnState = GameCanvas.gameState;
        new GameListScreen();
        GameListScreen.initData();
        GameCanvas.setGameState((byte) 1);
    }
}
