package app.constant;

public class Constant {
    // The station's panel server; the stand-in in stubs/ answers on this machine.
    public static String URL_SERVE = "http://127.0.0.1:8089/app.php";
    public static String ID_radio = "1";
    public static String multiplo = "0";
    // Defaults until the panel's settings replace them.
    public static String Facebook_URL = "https://www.facebook.com/";
    public static String Twitter_URL = "https://twitter.com/";
    public static String whatsapp_numero = "";
    public static String Instagram_URL = "https://www.instagram.com/";
    public static String URL_SITE = "https://www.example.com/";
    /**
     * Copies URL_SITE once, when the class loads; a later change to URL_SITE does not reach this
     * field, so the two are set apart.
     */
    public static String about_URL = URL_SITE;
    public static String Song_Url = "";
    public static String TV_URL = "";
    public static String ALBUM = "";
}
