package common;

public class Checks {

    /** Throws NullPointerException when the reference is null; returns it otherwise. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
