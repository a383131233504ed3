/*
 * Key names for entries in the "data" SharedPreferences file; UTM is written by
 * FirstOpenController and OFFER_ID is read by OtherUtmBuilder.
 */
package net.fenlanor.kbfszh;

public class AppDataKeys {
    public static final String FIRST = "first";
    public static final String UTM = "utm";
    public static final String FIRST_GAME = "fg";
    public static final String FIRST_OFFER = "fo";
    public static final String OFFER_LINK = "link";
    public static final String OFFER_ID = "id";
}
