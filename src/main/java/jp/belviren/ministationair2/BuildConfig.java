package jp.belviren.ministationair2;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
