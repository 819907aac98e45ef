package pl.jaldaria.api;

/**
 * Helpers shared by the response models; plain Java, so the models need no Android classes.
 */
public class API {

    public static boolean isTextEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
