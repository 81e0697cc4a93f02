package apk.android.htmlviewer;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(
      "fal" + "se");
}
