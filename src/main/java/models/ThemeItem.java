package models;

/**
 * One tasbeeh theme: its preview in the theme list, the counter background, the count button
 * image and the reset button image.
 */
public class ThemeItem {

    private final int preview;
    private final int background;
    private final int countImage;
    private final int resetImage;

    public ThemeItem(int preview, int background, int countImage, int resetImage) {
        this.preview = preview;
        this.background = background;
        this.countImage = countImage;
        this.resetImage = resetImage;
    }

    public int getPreview() {
        return preview;
    }

    public int getBackground() {
        return background;
    }

    public int getCountImage() {
        return countImage;
    }

    public int getResetImage() {
        return resetImage;
    }
}
