package melmelio.mobilephotoresizer.photocompressor.photocompresser.activities;

public class DimensionsCalculator {


    /**
     * Scales currentPixel by newSize/oldSize and rounds, so 800 to 400 with 120 gives 60.
     */
    public static int calculateHeight(int oldSize, int currentPixel, int newSize) {
        return Math.round((float) newSize / oldSize * currentPixel);
    }

    // Keeps the aspect ratio: computes the dimension given as 0 from the other one
    public static int calculateMissingDimension(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        if (newWidth == 0)
            return (int) (newHeight * ((float) oldWidth / oldHeight));
        else if (newHeight == 0)
            return (int) (newWidth * ((float) oldHeight / oldWidth));
        // Neither new dimension was 0, so nothing is computed.
        return 0;
    }

}
