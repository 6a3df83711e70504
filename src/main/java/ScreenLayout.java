/**
 * Shared 640 by 360 screen geometry held as interface constants, which implementing classes such
 * as CardHand and Player2 read like their own fields. Each derived position is computed from the
 * width and height; for example, footerY is 360 * 3 / 4 - 40 = 230 and leftCardX is 320 - 119 =
 * 201. The two static methods return the raw width and height.
 */
public interface ScreenLayout {
    final static int screenWidth = 640;

    final static int screenHeight = 360;

    final static int halfWidth = screenWidth / 2;

    final static int halfHeight = screenHeight / 2;

    final static int quarterWidth = screenWidth / 4;

    final static int footerY = screenHeight * 3 / 4 - 40;

    final static int narrowWidth = screenWidth / 4;

    final static int twoThirdsWidth = screenWidth * 2 / 3;

    final static int centerY = halfHeight;

    final static int leftX = halfWidth - 50;

    final static int bottomPadding = screenHeight - 9;

    final static int statusY = screenHeight - 16;

    final static int rightX = halfWidth + 60;

    final static int lowerY = screenHeight - 50;

    final static int rightEdge = screenWidth - 55 - 16;

    final static int leftCardX = halfWidth - 109 - 10;

    final static int topCardY = halfHeight - 109 - 10;

    final static int bottomCardY = halfHeight + 109 + 10;

    public static int screenWidthValue() {
        return screenWidth;
    }

    public static int screenHeightValue() {
        return screenHeight;
    }
}
