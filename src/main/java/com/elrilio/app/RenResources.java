/*
 * Serves app strings, string arrays, drawables, color lists and raw files from a per-app "res"
 * folder on disk, falling back to the packaged resources when no file overrides an id. It also
 * posts form requests for downloadable or uploadable resource content. Loading fills lists of
 * name, id and value entries. Lookups by id or name then scan those lists and use the first match.
 * The lists are built in the constructor and rebuilt by updateConfiguration only when the locale
 * language changes or nothing has been loaded yet. File and parse failures are printed and fall
 * through to the packaged value or to null.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.elrilio.Converter;
import com.elrilio.StringHelper;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.io.File;
import com.elrilio.web.Web;
import com.elrilio.xml.XmlDocument;
import com.elrilio.xml.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each override lookup scans its list in order and takes the first entry whose id (or name)
 * matches, so the order in which load adds entries decides which file wins.
 */
public class RenResources extends Resources {
    /**
     * resId comes from getIdentifier on the packaged resources, which returns 0 when no packaged
     * resource has that name and type; such entries are never found by id lookups.
     */
    private class Item<T> {
        public String resName;
        public int resId;
        public T value;
    }

    /**
     * These type codes are sent as the "type" form field by privatePost; FB_STRING is also matched
     * in get(), and FB_LANGUAGE names the cached languages.xml file.
     */
    private final static String FB_STRING = "string";
    private final static String FB_THEME = "theme";
    private final static String FB_RAW = "raw";
    private final static String FB_LANGUAGE = "languages";

    private Activity mActivity;
    /**
     * Base folder for every override path, set once in the constructor from getResExDir(activity).
     */
    private File mResourceDir;
    /**
     * These lists stay null until load() runs with a non-null activity, and every id or name
     * lookup below iterates them.
     */
    private ArrayList<Item<String>> listStrings;
    private ArrayList<Item<String>> listDrawables;
    private ArrayList<Item<String>> listRaws;
    private ArrayList<Item<String[]>> listStringArrays;

    /**
     * Stays null if the package lookup in the constructor fails, in which case getVersionCode
     * returns -1 and getVersionName returns "".
     */
    private PackageInfo mPackageInfo;

    /**
     * Values for the orderBy argument of the download methods, sent unchanged as the "orderby"
     * form field.
     */
    public final static String ORDER_BY_USE = "use";
    public final static String ORDER_BY_UPLOAD_DATE = "upload-date";

    /**
     * A BaseActivity already supplies its own resources, so no second instance is built for it;
     * any other activity gets a new instance over its assets with the metrics and configuration of
     * res.
     */
    public static RenResources from(Activity activity, Resources res) {
        return activity instanceof BaseActivity ? ((BaseActivity) activity)
                .getResources() : new RenResources(activity, activity
                .getAssets(), res.getDisplayMetrics(),
                res.getConfiguration());
    }

    /**
     * For "string" and "string-array", a cached value is returned first. Every other case,
     * including a cache miss, reads an XML file from disk and inflates it as a Drawable, so the
     * return type depends on which branch answered.
     */
    public Object get(String name, String type) {
        if (FB_STRING.equals(type)) {
            for (Item<String> item : listStrings) {
                if (item.resName.equals(name)) {
                    return item.value;
                }
            }
        } else if ((FB_STRING + "-array").equals(type)) {
            for (Item<String[]> item : listStringArrays) {
                if (item.resName.equals(name)) {
                    return item.value;
                }
            }
        }

        // Only the language part of the locale is used, so "en-US" and "en-GB" share the same
        // folders.
        String lang = this.getConfiguration().locale.getLanguage();

        // Example: type "drawable", name "bg", language "fr" tries <res>/drawable-fr/bg.xml first
        // and then <res>/drawable/bg.xml.
        File resFile = new File(mResourceDir.getAbsolutePath() + "/" + type
                + "-" + lang + "/" + name + ".xml");

        // The language-free folder is tried only when the language-specific file is missing, is
        // not a regular file, or cannot be read.
        if (!resFile.exists() || !resFile.isFile() || !resFile.canRead()) {
            resFile = new File(mResourceDir.getAbsolutePath() + "/" + type
                    + "/" + name + ".xml");
        }
        if (resFile.exists() && resFile.isFile() && resFile.canRead()) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                factory.setNamespaceAware(true);

                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(File.readAllText(resFile
                        .getAbsolutePath())));

                // The whole file is read into a string before parsing; any read or parse exception
                // is printed and null is returned.
                return Drawable.createFromXml(this, xpp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The folder is named "res" and sits beside the app's files directory, inside the app's
     * private data folder.
     */
    public static File getResExDir(Context context) {
        File parentDir = new File(context.getFilesDir().getParentFile());
        return new File(parentDir.getAbsoluteFile() + "/res/");
    }

    /**
     * Appends the bare language code, so Locale "de" gives the path ending "/res/de".
     */
    public static File getResExDir(Context context, Locale locale) {
        File parentDir = new File(context.getFilesDir().getParentFile());
        return new File(parentDir.getAbsoluteFile() + "/res/"
                + locale.getLanguage());
    }

    public static File getResExFile(Context context, Locale locale, String name) {
        File parentDir = new File(context.getFilesDir().getParentFile());
        return new File(parentDir.getAbsoluteFile() + "/res/"
                + locale.getLanguage() + name);
    }

    public File getResExDir() {
        return getResExDir(mActivity);
    }

    /**
     * Create a new Resource object on top of an existing set of assets in an
     * AssetManager.
     * 
     * @param assets
     *            Previously created AssetManager.
     * @param metrics
     *            Current display metrics to consider when selecting/computing
     *            resource values.
     * @param config
     *            Desired device configuration to consider when selecting/
     *            computing resource values (optional).
     */
    @SuppressWarnings("deprecation")
    public RenResources(Activity activity, AssetManager assets,
            DisplayMetrics metrics, Configuration config) {
        // The base constructor already calls the overridden updateConfiguration. At that point
        // every field of this class is still unset, and mActivity is null, so load() does
        // nothing.
        super(assets, metrics, config);
        // mActivity must be set before updateConfiguration runs again below, because load() and
        // its helpers do nothing while it is null.
        mActivity = activity;
        try {
            mPackageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // mResourceDir is needed by every loader, so it is set before the explicit
        // updateConfiguration call.
        mResourceDir = getResExDir();

        // The field initializers run after the base constructor, so loaded is false again here.
        // This call therefore always performs the first real load, even when the language matches.
        updateConfiguration(config, metrics);
    }

    /**
     * Strings come from a single file per language directly under the res folder; for example,
     * language "fr" reads <res>/string-fr.xml. There is no language-free fallback file.
     */
    public void loadString() {
        if (mActivity != null) {
            String lang = this.getConfiguration().locale.getLanguage();

            File resFile = new File(mResourceDir.getAbsolutePath()
                    + "/string-" + lang + ".xml");

            // Both lists are replaced before the file check, so after a language change to one
            // without a file, the old language's overrides are dropped and every id falls through
            // to the packaged strings.
            listStrings = new ArrayList<Item<String>>();
            listStringArrays = new ArrayList<Item<String[]>>();

            if (resFile.exists() && resFile.isFile() && resFile.canRead()) {
                try {
                    XmlDocument doc = new XmlDocument(File.readAllText(resFile
                            .getAbsolutePath()));

                    for (XmlElement element : doc.getRootNode().getChildren()) {
                        if (element.getName().equals("string")) {
                            Item<String> item = new Item<String>();
                            // A name without a packaged string (id 0) is not kept.
                            item.resName = element.getAttribute("name", "");
                            item.value = element.getInnerText();
                            item.resId = this.getIdentifier(item.resName,
                                    "string", mActivity.getPackageName());
                            if (item.resId != 0) listStrings.add(item);
                        } else if (element.getName().equals("string-array")) {
                            Item<String[]> item = new Item<String[]>();
                            item.resName = element.getAttribute("name", "");
                            item.resId = this.getIdentifier(item.resName,
                                    "array", mActivity.getPackageName());
                            // Each child element of a string-array becomes one item, taken from
                            // its inner text in document order; unlike plain strings, arrays are
                            // kept even when resId is 0.
                            item.value = new String[element.getChildren().size()];
                            for (int i = 0; i < item.value.length; i++) {
                                item.value[i] = element.getChildren().get(i)
                                        .getInnerText();
                            }
                            listStringArrays.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadDrawable() {
        listDrawables = load("drawable");
    }

    public void loadRaw() {
        listRaws = load("raw");
    }

    /**
     * loaded is set to true even when a loader throws. A partial load is therefore not retried
     * until the language changes.
     */
    public void load() {
        if (mActivity != null) {
            try {
                loadString();
                loadDrawable();
                loadRaw();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loaded = true;
        }
    }

    /**
     * Collects override files for a resource type from three folders in order:
     * "<type>-<quality>-<lang>", "<type><quality>", then "<type>". Because lookups take the first
     * match, more specific folders win. With type "drawable", quality "hd" and language "fr", the
     * folders are drawable-hd-fr, drawablehd and drawable.
     */
    private ArrayList<Item<String>> load(String name) {
        ArrayList<Item<String>> list;
        if (mActivity != null) {
            String lang = this.getConfiguration().locale.getLanguage();
            list = new ArrayList<Item<String>>();

            // With no theme config the quality is empty, so the first folder name becomes
            // "<type>--<lang>".
            String quality = "";
            if (mThemeConfig != null) {
                quality = mThemeConfig.getQualityName();
            }

            File resDir = new File(mResourceDir.getAbsolutePath() + "/" + name
                    + "-" + quality + "-" + lang);
            if (resDir.exists() && resDir.isDirectory()) {
                for (java.io.File resFile : resDir.listFiles()) {
                    Item<String> item = new Item<String>();
                    // The file name without its extension is used as the resource name.
                    item.resName = resFile.getName().replaceFirst("\\..*", "");
                    // The value is the file's absolute path; callers decide by extension whether
                    // to decode it as an image or to parse it as XML.
                    item.value = resFile.getAbsolutePath();
                    item.resId = this.getIdentifier(item.resName, name,
                            mActivity.getPackageName());
                    list.add(item);
                }
            }

            // The quality is appended with no separator, so an empty quality makes this folder the
            // same as the plain one below, and its files are added twice.
            resDir = new File(mResourceDir.getAbsolutePath() + "/" + name
                    + quality + "/");

            for (java.io.File resFile : resDir.listFilesEx()) {
                Item<String> item = new Item<String>();
                item.resName = resFile.getName().replaceFirst("\\..*", "");
                item.value = resFile.getAbsolutePath();
                item.resId = this.getIdentifier(item.resName, name,
                        mActivity.getPackageName());
                list.add(item);
            }

            resDir = new File(mResourceDir.getAbsolutePath() + "/" + name + "/");

            for (java.io.File resFile : resDir.listFilesEx()) {
                Item<String> item = new Item<String>();
                item.resName = resFile.getName().replaceFirst("\\..*", "");
                item.value = resFile.getAbsolutePath();
                item.resId = this.getIdentifier(item.resName, name,
                        mActivity.getPackageName());
                list.add(item);
            }
        } else {
            // With no activity, an empty list is returned so that the id lookups still have a list
            // to scan.
            list = new ArrayList<RenResources.Item<String>>();
        }
        return list;
    }

    /**
     * Reset by updateConfiguration on a language change and set by load(), so reloading happens
     * only once per language.
     */
    boolean loaded = false;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.res.Resources#updateConfiguration(android.content.res
     * .Configuration, android.util.DisplayMetrics)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {

        // When the base constructor calls this method, reading the current configuration may fail.
        // In that case lastLang stays "", and the exception is swallowed so construction can go
        // on.
        String lastLang = "";

        try {
            lastLang = this.getConfiguration().locale.getLanguage();
        } catch (Exception ex) {
        }

        // The language is read again after the base update, so the comparison is between the old
        // and the new language.
        super.updateConfiguration(config, metrics);

        String lang = this.getConfiguration().locale.getLanguage();

        // Only a language change forces a reload; a change of orientation or density with the same
        // language keeps the current lists.
        if (!lastLang.equals(lang)) {
            loaded = false;
        }

        if (!loaded) {
            this.load();
        }
        // During the base constructor mThemeConfig is still null, so getThemeConfig creates one
        // here. The field initializer then replaces it once the base constructor returns.
        getThemeConfig().notifyConfigChanged();
    }

    /**
     * @return the mThemeConfig
     */
    public final ThemeConfig getThemeConfig() {
        // This lazy creation covers the window before field initializers run and any later null
        // set through update().
        if (mThemeConfig == null) {
            mThemeConfig = new ThemeConfig(this, "");
        }
        return mThemeConfig;
    }

    /**
     * This initializer runs after the base constructor, so it replaces any config created during
     * that constructor's updateConfiguration call.
     */
    private ThemeConfig mThemeConfig = new ThemeConfig(this, "");

    /**
     * language is used as a bare language code for the new Locale. Any failure, including one from
     * the preference write, is only printed.
     */
    public void updateLocale(String language) {
        try {
            // A fresh Configuration carries only the new locale. Every other field is at its
            // default, and that is what the base update receives.
            Configuration config = new Configuration();
            config.locale = new java.util.Locale(language);
            this.updateConfiguration(config, this.getDisplayMetrics());
            getThemeConfig().notifyConfigChanged();

            SharedPreferences sp = mActivity.getSharedPreferences(
                    IRenActivity.KEY_PREF_APP_SHARED, Context.MODE_PRIVATE);

            // The chosen language is stored under the shared app preferences, so it can be read
            // back by the code that uses BaseActivity.KEY_PREF_LANGUAGE_CODE.
            sp.edit().putString(BaseActivity.KEY_PREF_LANGUAGE_CODE, language).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void update(String language, ThemeConfig config) {
        // Set before updateLocale so that a reload triggered by the language change uses the new
        // quality name.
        mThemeConfig = config;
        updateLocale(language);
    }

    /**
     * These overrides only delegate. Colors, quantity strings and raw file descriptors always come
     * from the packaged resources and are never taken from override files.
     */
    @Override
    public int getColor(int id) throws NotFoundException {
        return super.getColor(id);
    }

    @SuppressWarnings("deprecation")
    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        File resFile = null;

        // Color lists are looked up in the drawable override list, so a color selector file must
        // be placed in one of the drawable folders.
        for (Item<String> item : listDrawables) {
            if (item.resId == id) {
                resFile = new File(item.value);
                break;
            }
        }

        if (resFile != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                factory.setNamespaceAware(true);

                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(File.readAllText(resFile
                        .getAbsolutePath())));

                // Any file matched by id is parsed as XML whatever its extension. A failure is
                // printed and the packaged color list is returned instead.
                return ColorStateList.createFromXml(this, xpp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getColorStateList(id);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        // A null file means no override entry has this id.
        File resFile = null;

        for (Item<String> item : listDrawables) {
            if (item.resId == id) {
                resFile = new File(item.value);
                break;
            }
        }

        if (resFile != null) {
            // Every extension other than "xml" (compared case-insensitively) is decoded as an
            // image from its path; a decode failure there is not caught and does not fall back.
            if (!resFile.getExtension().toLowerCase(Locale.US).equals("xml")) {
                return Drawable.createFromPath(resFile.getAbsolutePath());
            } else {
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    factory.setNamespaceAware(true);

                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(File.readAllText(resFile
                            .getAbsolutePath())));

                    return Drawable.createFromXml(this, xpp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no entry matches or XML inflation throws; the base call throws
        // NotFoundException for an unknown id.
        return super.getDrawable(id);
    }

    /**
     * A name lookup works like the id lookup, but it also catches image decode failures and
     * returns null instead of throwing when no packaged drawable has that name.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String name) {
        File resFile = null;

        for (Item<String> item : listDrawables) {
            if (item.resName.equals(name)) {
                resFile = new File(item.value);
                break;
            }
        }

        // Example: name "bg" with an entry "/…/drawable/bg.png" decodes the PNG; an entry "bg.xml"
        // is inflated as drawable XML.
        if (resFile != null) {
            if (!resFile.getExtension().toLowerCase(Locale.US).equals("xml")) {
                try {
                    return Drawable.createFromPath(resFile.getAbsolutePath());
                } catch (Exception ex) {

                }
            } else {
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    factory.setNamespaceAware(true);

                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(File.readAllText(resFile
                            .getAbsolutePath())));

                    return Drawable.createFromXml(this, xpp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // getIdentifier returns 0 for an unknown name, so the "id > 0" test turns a missing
        // drawable into null.
        int id = super.getIdentifier(name, "drawable",
                mActivity.getPackageName());
        return id > 0 ? super.getDrawable(id) : null;
    }

    /**
     * The density is ignored; overrides and packaged fallbacks are both resolved as
     * getDrawable(id) would resolve them.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public Drawable getDrawableForDensity(int id, int density)
            throws NotFoundException {
        return getDrawable(id);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs)
            throws NotFoundException {
        return super.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public String getQuantityString(int id, int quantity)
            throws NotFoundException {
        return super.getQuantityString(id, quantity);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity)
            throws NotFoundException {
        return super.getQuantityText(id, quantity);
    }

    /**
     * Format arguments are applied to the override text when one exists, using the default locale
     * of String.format.
     */
    @Override
    public String getString(int id, Object... formatArgs)
            throws NotFoundException {
        // This call already falls back to the packaged string, so the final fallback below is
        // reached only when the resolved string is null or empty.
        String s = getString(id);
        return !StringHelper.isNullOrEmpty(s) ? String.format(s, formatArgs)
                : super.getString(id, formatArgs);
    }

    /**
     * Returns the override text as stored, with no escape handling or styling; packaged strings
     * keep their normal processing.
     */
    @Override
    public String getString(int id) throws NotFoundException {
        for (Item<String> item : listStrings) {
            if (item.resId == id) {
                return item.value;
            }
        }
        return super.getString(id);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        for (Item<String[]> item : listStringArrays) {
            if (item.resId == id) { return item.value; }
        }
        return super.getStringArray(id);
    }

    /**
     * Any failure, including an unknown id, gives def instead of an exception.
     */
    @Override
    public CharSequence getText(int id, CharSequence def) {
        try {
            for (Item<String> item : listStrings) {
                if (item.resId == id) { return item.value; }
            }
            return super.getText(id, def);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        for (Item<String> item : listStrings) {
            if (item.resId == id) {
                return item.value;
            }
        }
        return super.getText(id);
    }

    /**
     * Builds a text array from getStringArray, so overrides apply. If anything throws, the base
     * call is tried, which itself throws for an unknown id.
     */
    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        try {

            String[] s = this.getStringArray(id);
            if (s == null) {
                return new CharSequence[0];
            }
            CharSequence[] arr = new CharSequence[s.length];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = s[i];
            }
            return arr;
        } catch (Exception ex) {
            // Reached mainly when getStringArray throws NotFoundException for an unknown id, in
            // which case this call throws as well.
            return super.getTextArray(id);
        }
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value)
            throws NotFoundException {
        return super.openRawResource(id, value);
    }

    /**
     * An override entry opens its file from disk; the two-argument overload and openRawResourceFd
     * never see overrides.
     */
    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        for (Item<String> item : listRaws) {
            if (item.resId == id) {
                return new File(item.value).getInputStream();
            }
        }
        return super.openRawResource(id);
    }

    /**
     * Overrides are played from their file path; otherwise the packaged raw resource is used.
     * MediaPlayer.create returns null when it cannot prepare the source.
     */
    public MediaPlayer getMediaPlayer(int id) {
        for (Item<String> item : listRaws) {
            if (item.resId == id) {
                return MediaPlayer.create(mActivity, Uri.parse(item.value));
            }
        }
        return MediaPlayer.create(mActivity, id);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id)
            throws NotFoundException {
        return super.openRawResourceFd(id);
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs,
            Bundle outBundle) throws XmlPullParserException {
        super.parseBundleExtra(tagName, attrs, outBundle);
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle)
            throws XmlPullParserException, IOException {
        super.parseBundleExtras(parser, outBundle);
    }

    public final int getVersionCode() {
        return mPackageInfo != null ? mPackageInfo.versionCode : -1;
    }

    public final String getVersionName() {
        return mPackageInfo != null ? mPackageInfo.versionName : "";
    }

    /**
     * Sends one form post with package name, version code, language, type, name, order and
     * content. Empty strings stand for unused fields, and the callback receives the result of
     * Web.post.
     */
    private static void privatePost(Context context, String type, Locale lang,
            String name, String orderBy, String content,
            CallbackEventHandler<String> callback) {
        // A version code of 0 is sent when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("p", context.getPackageName()));
        list.add(new BasicNameValuePair("v", String.valueOf(versionCode)));
        list.add(new BasicNameValuePair("lang", lang.getLanguage()));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("name", name));
        list.add(new BasicNameValuePair("orderby", orderBy));
        list.add(new BasicNameValuePair("content", content));
        Web.post("https://app.example/api/resources.php", list, callback);
    }

    /**
     * Describes one selectable language. support is false unless the languages file sets it to
     * "true".
     */
    public static final class LanguageInfo {
        public Locale locale;
        public String name;
        public Bitmap image;
        public boolean support = false;

        public LanguageInfo() {
        }

        public LanguageInfo(Locale l) {
            locale = l;
            name = l.getDisplayLanguage();
        }

        public LanguageInfo(Locale l, String name) {
            locale = l;
            this.name = name;
        }

        public LanguageInfo(Locale l, Bitmap img) {
            locale = l;
            name = l.getDisplayLanguage();
            image = img;
        }

        public LanguageInfo(Locale l, String name, Bitmap img) {
            locale = l;
            this.name = name;
            image = img;
        }

        /**
         * Equality depends only on the locale; an entry with a null locale is not equal to any
         * object, including itself.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof LanguageInfo && locale != null && locale.equals(((LanguageInfo) o).locale);
        }
    }

    /**
     * Fetches the languages list, caches it as languages.xml under the res folder, and reports the
     * parsed cache. If the download gives no content, the callback still receives whatever list
     * was cached before.
     */
    public static void downloadLanguageInfo(final Context context,
            final CallbackEventHandler<LanguageInfo[]> callback) {
        CallbackEventHandler<String> event = new CallbackEventHandler<String>() {

            @Override
            public void onError(Object sender, Exception e) {
                if (callback != null) {
                    callback.onError(sender, e);
                }
            }

            @Override
            public void onCompleted(Object sender, String content) {
                File resFile = new File(RenResources.getResExDir(context)
                        .getAbsolutePath() + "/" + FB_LANGUAGE + ".xml");
                // Empty content leaves the existing file untouched, and a failed write is printed.
                // In both cases the previous cache is parsed below.
                if (!StringHelper.isNullOrEmpty(content)) {
                    try {
                        File.writeAllText(resFile, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onCompleted(sender, loadLanguageInfo(context));
                }
            }

            // Cancellation is not forwarded, so callback receives neither a result nor an error in
            // that case.
            @Override
            public void onCanceled(Object sender) {

            }
        };
        // The request uses the locale from the context's own resources, with empty name, order and
        // content.
        privatePost(context, FB_LANGUAGE, context.getResources()
                .getConfiguration().locale, "", "", "", event);
    }

    /**
     * Reads the cached languages.xml; a missing or unreadable file gives an empty array, not null.
     */
    public static LanguageInfo[] loadLanguageInfo(Context context) {
        File resFile = new File(RenResources.getResExDir(context)
                .getAbsolutePath() + "/" + FB_LANGUAGE + ".xml");

        ArrayList<LanguageInfo> list = new ArrayList<RenResources.LanguageInfo>();

        if (resFile.exists() && resFile.isFile() && resFile.canRead()) {
            try {
                XmlDocument doc = new XmlDocument(File.readAllText(resFile
                        .getAbsolutePath()));
                // Each root child needs a non-empty "id" attribute, and children without one are
                // skipped. A parse error part way through keeps the entries added before it.
                for (XmlElement element : doc.getRootNode().getChildren()) {
                    String id = element.getAttribute("id", "");
                    if (!StringHelper.isNullOrEmpty(id)) {
                        LanguageInfo languageInfo = new LanguageInfo();
                        languageInfo.locale = new Locale(id);
                        languageInfo.name = element.getAttribute("name", "");
                        // The element's inner text is handed to Converter.toBitmap to build the
                        // flag image.
                        languageInfo.image = Converter.toBitmap(element
                                .getInnerText());
                        // Boolean.parseBoolean yields true only for "true" in any letter case, so
                        // a value such as "yes" counts as false.
                        languageInfo.support = Boolean.parseBoolean(element
                                .getAttribute("supported", "false"));
                        list.add(languageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list.toArray(new LanguageInfo[list.size()]);
    }

    /**
     * The string, drawable and raw helpers below differ only in the type code and in which of
     * name, orderBy and content they fill; drawables use the "theme" type.
     */
    public static void downloadString(Context context, Locale lang,
            CallbackEventHandler<String> callback) {
        privatePost(context, FB_STRING, lang, "", "", "", callback);
    }

    public static void downloadString(Context context, Locale lang,
            String name, String orderBy, CallbackEventHandler<String> callback) {

        privatePost(context, FB_STRING, lang, name, orderBy, "", callback);
    }

    public static void uploadString(Context context, Locale lang, String name,
            String content, CallbackEventHandler<String> callback) {

        privatePost(context, FB_STRING, lang, name, "", content, callback);
    }

    public static void uploadString(Context context, Locale lang,
            String content, CallbackEventHandler<String> callback) {

        privatePost(context, FB_STRING, lang, "", "", content, callback);
    }

    /**
     * With no locale given, the language comes from the context's current configuration.
     */
    public static void downloadDrawables(Context context,
            final CallbackEventHandler<String> callback) {
        privatePost(context, FB_THEME, context.getResources()
                .getConfiguration().locale, "", "", "", callback);
    }

    public static void downloadDrawables(Context context, Locale lang,
            final CallbackEventHandler<String> callback) {
        privatePost(context, FB_THEME, lang, "", "", "", callback);
    }

    public static void downloadDrawable(Context context, Locale lang,
            String name, String orderBy, CallbackEventHandler<String> callback) {

        privatePost(context, FB_THEME, lang, name, orderBy, "", callback);
    }

    public static void uploadDrawable(Context context, Locale lang,
            String name, String content, CallbackEventHandler<String> callback) {

        privatePost(context, FB_THEME, lang, name, "", content, callback);
    }

    public static void uploadDrawable(Context context, Locale lang,
            String content, CallbackEventHandler<String> callback) {

        privatePost(context, FB_THEME, lang, "", "", content, callback);
    }

    public static void downloadRaw(Context context,
            final CallbackEventHandler<String> callback) {
        privatePost(context, FB_RAW, context.getResources().getConfiguration().locale,
                "", "", "", callback);
    }

    public static void downloadRaw(Context context, Locale lang,
            final CallbackEventHandler<String> callback) {
        privatePost(context, FB_RAW, lang, "", "", "", callback);
    }

    public static void downloadRaw(Context context, Locale lang, String name,
            String orderBy, CallbackEventHandler<String> callback) {

        privatePost(context, FB_RAW, lang, name, orderBy, "", callback);
    }

    public static void uploadRaw(Context context, Locale lang, String name,
            String content, CallbackEventHandler<String> callback) {

        privatePost(context, FB_RAW, lang, name, "", content, callback);
    }

    /**
     * The same locale whose language chooses the override folders and the strings file.
     */
    public final Locale getLocale() {
        return getConfiguration().locale;
    }
}
