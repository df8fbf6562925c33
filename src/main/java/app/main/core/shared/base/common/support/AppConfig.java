package app.main.core.shared.base.common.support;

/**
 * Build-wide switches for the volume-key hot key of HotKeyService.
 */
public final class AppConfig {
    /** A completed hot-key sequence ends the current call. */
    public static boolean endCallOnHotKey = true;
    /** Below API 29 the hot key ends the call through CallBlocker. */
    public static boolean legacyCallEndSupported = true;
}
