package cn.galtatro.tgf.dk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
