package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /** An absolute resource path; null when it is missing or unreadable. */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("ImageLoader: " + path);
            return null;
        }
    }
}
