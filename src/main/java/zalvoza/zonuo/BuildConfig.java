package zalvoza.zonuo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
