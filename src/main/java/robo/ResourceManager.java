/*
 * Loads and holds the application's settings and assets: preferences, localized label and
 * command-name bundles, fonts, application icons, skins and tile maps. In desktop mode they come
 * from folders under the working directory, and a per-user workspace is created or topped up with
 * copies of the bundled maps, scripts and preferences. In web mode they come from classpath
 * resources, and folder listings are replaced by scanning the entries of the running jar. The
 * constructor must run first: it loads the preferences and bundles that the getters, the skin
 * installers and the map loader depend on. installSkin fills the skin that loadMap uses to turn
 * map characters into animations and images.
 */
package robo;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import robo.gui.Animation;
import robo.gui.Skin;
import robo.util.Images;
import robo.util.ListStrings;

/**
 * ResourceManager manages preferences, resource bundles, images, skins and maps,
 * loaded from the file system or, in web mode, from the jar.
 */
public class ResourceManager {

    /**
     * Working directory at startup, with a trailing separator; every desktop resource path below
     * is built from it.
     */
    public static final String APP_DIR = System.getProperty("user.dir") + File.separator;
    public static final String RESOURCE_BUNDLE_PATH = APP_DIR + "misc/";
    private static final String GFX_PATH = APP_DIR + "gfx/";
    private static final String GFX_APP_PATH = APP_DIR + "gfx/app/";
    private static final String SKIN_PATH = APP_DIR + "gfx/skins";
    /**
     * The snapshot, map and script paths are static and not final, so the constructor may redirect
     * them to the workspace, and that change is seen by every instance.
     */
    private static String snapshotPath = APP_DIR + "snapshots/";
    private static String mapPath = APP_DIR + "maps/";
    private static String scriptPath = APP_DIR + "scripts/";
    /**
     * Static as well; the constructor points it at the user's copy when one exists, and
     * setPreference and savePreferences write to whatever it names at that moment.
     */
    private static String preferencesFile = RESOURCE_BUNDLE_PATH + "Preferences.properties";
    public static final String PLUGINS_PATH = APP_DIR + "plugins/";
    public static final String PLUGINS_RESOURCES_PATH = APP_DIR + "pluginResources/";
    /**
     * User workspace folder inside the documents directory; only assigned in desktop mode and left
     * null in web mode.
     */
    private File roboMindUserDir;

    /**
     * When true, resources are read from the classpath and folder listings come from jarEntries
     * instead of the file system.
     */
    private boolean web;

    /**
     * Header handed to Properties.store on every save, which writes it above the stored properties
     * as comment lines.
     */
    public static final String PREFERENCES_COMMENT = "# User preferences and global settings \n# ------------------------------------ \n# Version 3.0\n# http://www.tileapp.example\n# Last modified :";
    public static FilenameFilter imageFilenameFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            // Suffixes are tested without a dot, so any name ending in these three letters is
            // accepted.
            return name.endsWith("png") || name.endsWith("jpg") || name.endsWith("gif");
        }
    };
    private GraphicsConfiguration gc;
    /**
     * Filled by the constructor before the preferences are read; getSupportedLanguages maps it to
     * display names in the same order.
     */
    public static Locale[] supportedLocales;
    private Locale currentLocale;
    /**
     * Each selected bundle has an English default beside it; getLabel and getCommandName fall back
     * to the default when a key is missing from the selected one.
     */
    private ResourceBundle labelsBundle;
    private ResourceBundle defaultLabelsBundle;
    /**
     * Replaced by guessRLD whenever a better-matching definition is found while scanning source
     * text.
     */
    private ResourceBundle RLDBundle;
    private ResourceBundle defaultRLDBundle;
    private Properties preferences;
    /**
     * Folder used when a skin lacks skin.properties or individual images, and whose own missing
     * properties are treated as fatal by installSkin.
     */
    private static final File defaultSkinFolder = new File(SKIN_PATH, "dessertSkin");
    /**
     * Null until installSkin runs, unless loadMap first stores its placeholder skin here.
     */
    private Skin skin;
    /**
     * Bases for derived rotations: a missing tile one to three letters after one of these is drawn
     * by rotating that base tile.
     */
    private char[] rotBaseChars = {'B', 'F', 'J'};
    /**
     * Created at the end of the constructor and filled only by loadApplicationImages; keys are
     * file names without their extension, with a "32." prefix for the larger icons.
     */
    private HashMap<String, Image> appImages;
    /**
     * Shared by all instances and safe for concurrent access; holds only fonts that loaded
     * successfully.
     */
    private static Map<String, Font> fontCache = new ConcurrentHashMap<>();

    /**
     * Sets up the user workspace and loads the preferences and resource bundles.
     */
    public ResourceManager(GraphicsConfiguration gc, boolean web) {
        this.gc = gc;
        this.web = web;

        // Desktop mode only: set up the user workspace, seed it on first run, then prefer its copy
        // of the preferences.
        if (!web) {
            roboMindUserDir = new File(getMyDocumentsDir(), "My RoboMind");
            if (!roboMindUserDir.exists()) {
                // Start of for first time users
                if (roboMindUserDir.mkdir()) {
                    // file made
                    System.out.println("Creating workspace for new user...");

                    try {
                        File destDir = new File(roboMindUserDir, "maps");
                        destDir.mkdir();
                        System.out.println(destDir);
                        // copyFiles never overwrites, so an existing workspace file is kept as it
                        // is.
                        copyFiles("map", new File(mapPath), destDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        File destDir = new File(roboMindUserDir, "scripts");
                        destDir.mkdir();
                        System.out.println(destDir);
                        copyFiles("robo", new File(scriptPath), destDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        File destDir = new File(roboMindUserDir, "misc");
                        destDir.mkdir();
                        System.out.println(destDir);
                        // Copies the application's preferences file into the new workspace so
                        // later saves change the user's copy.
                        File file = new File(preferencesFile);
                        File dest = new File(destDir, file.getName());
                        copyFile(file, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

            } else // If the folder already exists, we should still check for any new files and add them
            {

                // Existing workspace: only maps and scripts are topped up with files that are new
                // to the application; the user's preferences are not copied again.
                try {
                    File destDir = new File(roboMindUserDir, "maps");
                    copyFiles("map", new File(mapPath), destDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    File destDir = new File(roboMindUserDir, "scripts");
                    copyFiles("robo", new File(scriptPath), destDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Use the user's copy of the preferences file if it exists.
            File destDir = new File(roboMindUserDir, "misc");
            // If the workspace holds a preferences file, all later reads and writes go to it
            // instead of the application copy.
            File dest = new File(destDir, new File(preferencesFile).getName());
            if (dest.exists()) {
                preferencesFile = dest.getAbsolutePath();
            }
        }

        // Any exception in this block ends in the fatal-error dialog and process exit below.
        try {
            preferences = new Properties();

            // Only lists bundle files, so it can run before the preferences have been read.
            supportedLocales = getSupportedLocales();

            Reader in;
            if (web) {
                in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/misc/Preferences.properties")));
            } else {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(preferencesFile)));
            }
            preferences.load(in);
            in.close();

            // The Language preference picks the labels bundle, for example "en" selects
            // LabelsBundle_en.properties; a missing preference makes the Locale constructor throw
            // and leads to the fatal dialog.
            currentLocale = new Locale(getPreference("Language"));
            if (web) {
                labelsBundle = new PropertyResourceBundle(getClass().getResourceAsStream("/misc/LabelsBundle_" + currentLocale + ".properties"));
                defaultLabelsBundle = new PropertyResourceBundle(getClass().getResourceAsStream("/misc/LabelsBundle_en.properties"));
            } else {
                labelsBundle = readBundle(RESOURCE_BUNDLE_PATH + "LabelsBundle_" + currentLocale + ".properties");
                defaultLabelsBundle = readBundle(RESOURCE_BUNDLE_PATH + "LabelsBundle_en.properties");
            }
            // Must come after labelsBundle is loaded; a key missing from the bundle throws here
            // and also reaches the fatal dialog.
            initOpenDialogLabels();

            // The preference holds a bundle base name such as RLD_default_en; the .properties
            // suffix is added below.
            String rld = preferences.getProperty("RoboLanguageDefinition");
            if (web) {
                RLDBundle = new PropertyResourceBundle(getClass().getResourceAsStream("/misc/" + rld + ".properties"));
                defaultRLDBundle = new PropertyResourceBundle(getClass().getResourceAsStream("/misc/RLD_default_en.properties"));
            } else {
                RLDBundle = readBundle(RESOURCE_BUNDLE_PATH + rld + ".properties");
                defaultRLDBundle = readBundle(RESOURCE_BUNDLE_PATH + "RLD_default_en.properties");
            }

            // Get local paths for resources in My Robo Mind User folder if they exist.
            if (!web && roboMindUserDir.exists()) {
                // User workspace exists; let's get the paths to each resource location from the preferences file and overwrite
                // the static values at the top.

                File relUsrDir = new File(roboMindUserDir, getPreference("DefaultSnapshotDir"));
                // A workspace-relative folder wins when it exists; otherwise the raw preference
                // value is used, which resolves against the working directory. For example
                // DefaultMapDir "maps" becomes the workspace's maps folder once that folder
                // exists.
                snapshotPath = relUsrDir.exists() ? relUsrDir.getAbsolutePath() : getPreference("DefaultSnapshotDir");

                relUsrDir = new File(roboMindUserDir, getPreference("DefaultMapDir"));
                mapPath = relUsrDir.exists() ? relUsrDir.getAbsolutePath() : getPreference("DefaultMapDir");

                relUsrDir = new File(roboMindUserDir, getPreference("DefaultScriptDir"));
                scriptPath = relUsrDir.exists() ? relUsrDir.getAbsolutePath() : getPreference("DefaultScriptDir");

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Builds a scrollable report with the paths involved and the stack trace so the user
            // can see which file failed to load.
            JTextArea msg = new JTextArea(10, 50);
            msg.setFont(new Font("Courier", Font.PLAIN, 12));
            msg.setEditable(false);
            msg.append("Error loading preferences and resource bundles!\n");
            msg.append("==============================================\n");
            msg.append("Check whether the following files exist\n");
            msg.append("(absolute filepaths or relative to\n");
            msg.append("the application folder):\n\n");
            msg.append("preferencesFile     : " + preferencesFile + "\n");
            msg.append("RESOURCE_BUNDLE_PATH : " + RESOURCE_BUNDLE_PATH + "LabelsBundle" + "\n\n");
            msg.append("Also the script-definition 'RoboLanguageDefinition'\n");
            msg.append("in the preferences file may not exist.\n\n");
            msg.append("Dirs\n");
            msg.append("----------------------------------------------\n");
            msg.append("APP_DIR " + APP_DIR + "\n");
            msg.append("Support\n");
            msg.append("----------------------------------------------\n");
            msg.append("For help look on : http://www.tileapp.example\n");
            msg.append("Or e-mail        : info@tileapp.example\n");
            msg.append("including this entire message\n");
            msg.append("\nException\n");
            msg.append("----------------------------------------------\n");
            msg.append(e.getMessage() + "\n");
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                msg.append(stackTraceElement.toString());
                msg.append("\n");
            }
            JOptionPane.showMessageDialog(null, new JScrollPane(msg), "Fatal error", JOptionPane.ERROR_MESSAGE);
            // Exits with status 1, so the code after the try block only runs when loading
            // succeeded.
            System.exit(1);
        }
        // Created after the try block; loadApplicationImages and getApplicationImage need it.
        appImages = new HashMap<>();

    }

    /**
     * Pushes localized button and tooltip text into the global Swing defaults, so every later
     * option pane and file chooser shows it.
     */
    private void initOpenDialogLabels() {

        UIManager.put("OptionPane.yesButtonText", labelsBundle.getString("Yes"));
        UIManager.put("OptionPane.noButtonText", labelsBundle.getString("No"));
        UIManager.put("OptionPane.cancelButtonText", labelsBundle.getString("Cancel"));
        UIManager.put("OptionPane.okButtonText", labelsBundle.getString("OK"));

        UIManager.put("FileChooser.lookInLabelText", labelsBundle.getString("LookInLabelText"));
        UIManager.put("FileChooser.fileNameLabelText", labelsBundle.getString("FileNameLabelText"));
        UIManager.put("FileChooser.filesOfTypeLabelText", labelsBundle.getString("FilesOfTypeLabelText"));

        UIManager.put("FileChooser.upFolderToolTipText", labelsBundle.getString("UpFolderToolTipText"));
        UIManager.put("FileChooser.homeFolderToolTipText", labelsBundle.getString("HomeFolderToolTipText"));
        UIManager.put("FileChooser.newFolderToolTipText", labelsBundle.getString("NewFolderToolTipText"));
        UIManager.put("FileChooser.listViewButtonToolTipText", labelsBundle.getString("ListViewButtonToolTipText"));
        UIManager.put("FileChooser.detailsViewButtonToolTipText", labelsBundle.getString("DetailsViewButtonToolTipText"));

        UIManager.put("FileChooser.saveButtonText", labelsBundle.getString("SaveButtonText"));
        UIManager.put("FileChooser.saveButtonToolTipText", labelsBundle.getString("SaveButtonToolTipText"));

        UIManager.put("FileChooser.cancelButtonText", labelsBundle.getString("CancelButtonText"));
        UIManager.put("FileChooser.cancelButtonToolTipText", labelsBundle.getString("CancelButtonToolTipText"));

        UIManager.put("FileChooser.openButtonText", labelsBundle.getString("OpenButtonText"));
        UIManager.put("FileChooser.openButtonToolTipText", labelsBundle.getString("OpenButtonToolTipText"));

        UIManager.put("FileChooser.updateButtonText", labelsBundle.getString("UpdateButtonText"));
        UIManager.put("FileChooser.updateButtonToolTipText", labelsBundle.getString("UpdateButtonToolTipText"));

        UIManager.put("FileChooser.helpButtonText", labelsBundle.getString("HelpButtonText"));
        UIManager.put("FileChooser.helpButtonToolTipText", labelsBundle.getString("HelpButtonToolTipText"));
    }


    /**
     * Reads a properties bundle from a path in the file system, closing the reader even when
     * parsing throws.
     */
    private static ResourceBundle readBundle(String path) throws IOException {
        try (Reader in = new FileReader(path)) {
            return new PropertyResourceBundle(in);
        }
    }

    /**
     * Copies a file's whole content over the destination, creating the destination first if it is
     * absent.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = (new FileInputStream(sourceFile)).getChannel();
            // Opening the output stream truncates an existing destination, so its old content is
            // replaced entirely.
            destination = (new FileOutputStream(destFile)).getChannel();
            // Copies the whole source size in a single transfer starting at offset 0.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Recursively copies files whose names end in ext from sourceDir into destDir, mirroring
     * subfolders and leaving existing destination files untouched.
     */
    public static void copyFiles(final String ext, final File sourceDir, final File destDir) throws IOException {

        File[] files = sourceDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {

                // Subfolders are handled inside the filter: the matching destination folder is
                // created and the copy recurses into it, then false keeps the folder out of the
                // result list.
                if (file.isDirectory()) {
                    try {
                        File destSubDir = new File(destDir, file.getName());
                        if (destSubDir.exists() || destSubDir.mkdir()) {
                            copyFiles(ext, new File(sourceDir, file.getName()), destSubDir);
                        }
                    } catch (IOException e) {
                        // A failure in one subfolder is printed and does not stop the copying of
                        // its siblings.
                        System.err.println(file);
                        e.printStackTrace();
                    }
                    return false;
                }

                // A plain suffix match, so "map" also accepts any name that merely ends in those
                // letters.
                return file.getName().endsWith(ext);

            }
        });

        // listFiles returns null when sourceDir is missing or not a folder; nothing is copied then
        // and no exception is raised.
        if (files != null) {
            for (File file : files) {
                File destFile = new File(destDir, file.getName());
                // Existing destination files are skipped, which keeps the user's edited maps and
                // scripts.
                if (!destFile.exists()) {
                    copyFile(file, destFile);
                }
            }
        }


    }

    public GraphicsConfiguration getGc() {
        return gc;
    }

    public void setGc(GraphicsConfiguration gc) {
        this.gc = gc;
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    /**
     * Asks the Swing file-system view for the platform's default directory; the workspace is
     * created inside it.
     */
    public File getMyDocumentsDir() {
        JFileChooser chooser = new JFileChooser();
        FileSystemView fileSystemView = chooser.getFileSystemView();
        return fileSystemView.getDefaultDirectory();
    }

    public File getRoboMindUserDir() {
        return roboMindUserDir;
    }

    /**
     * Returns the current static path, which the constructor may have switched to the workspace
     * folder.
     */
    public File getScriptsDir() {
        return new File(scriptPath);
    }

    public File getMapsDir() {
        return new File(mapPath);
    }

    /**
     * Takes the last two characters of the definition name as the language code, so RLD_default_en
     * gives the locale "en".
     */
    public Locale getRLDLocale() {
        String rld = getPreference("RoboLanguageDefinition");
        String lang = rld.substring(rld.length() - 2);
        return new Locale(lang);
    }

    /**
     * Returns only a relative file name; callers such as guessRLD prepend the folder they need.
     */
    public File getRLDFile() {
        String rld = getPreference("RoboLanguageDefinition");
        return new File(rld + ".properties");
    }

    public Locale[] getSupportedLocales() {

        if (web) {
            try {
                // The filter is a regular expression that must match the whole entry name, such as
                // misc/LabelsBundle_en.properties.
                ArrayList<String> labelsBundles = jarEntries("misc/LabelsBundle.*?.properties");
                Locale[] locs = new Locale[labelsBundles.size()];
                int i = 0;
                for (String bundle : labelsBundles) {
                    String filename = new File(bundle).getName();
                    // ".properties" is 11 characters long, so the two characters before it are the
                    // language: LabelsBundle_en.properties has length 26 and substring(13, 15) is
                    // "en".
                    String lang = filename.substring(filename.length() - 13, filename.length() - 11);
                    locs[i++] = new Locale(lang);
                }
                return locs;
            } catch (IOException e) {
                // Returns null when the jar cannot be read.
                return null;
            }
        } else {
            // Desktop mode: lists the bundle files in the resource folder and decodes each name in
            // the same way.
            File[] labelsBundles = new File(RESOURCE_BUNDLE_PATH).listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    return name.startsWith("LabelsBundle") && name.endsWith(".properties");
                }
            });

            Locale[] locs = new Locale[labelsBundles.length];

            for (int i = 0; i < labelsBundles.length; i++) {
                String filename = labelsBundles[i].getName();
                String lang = filename.substring(filename.length() - 13, filename.length() - 11);
                locs[i] = new Locale(lang);
            }

            return locs;
        }
    }

    /**
     * Display names come out in the JVM's default locale, in the same order as supportedLocales.
     */
    public String[] getSupportedLanguages() {
        String[] languages = new String[supportedLocales.length];
        for (int i = 0; i < supportedLocales.length; i++) {
            languages[i] = supportedLocales[i].getDisplayLanguage();
        }
        return languages;
    }

    /**
     * Lists the available command-language definition files, from jar entries in web mode or from
     * the resource folder otherwise.
     */
    public File[] getSupportedRLDFiles() {
        if (web) {
            try {
                ArrayList<String> rldBundles = jarEntries("misc/RLD.*?.properties");
                File[] files = new File[rldBundles.size()];
                int i = 0;
                for (String bundle : rldBundles) {
                    // The leading slash turns each entry into an absolute classpath name that
                    // guessRLD can pass back to getResourceAsStream.
                    files[i++] = new File("/" + bundle);
                }
                return files;
            } catch (IOException e) {
                return null;
            }
        } else {
            return new File(RESOURCE_BUNDLE_PATH).listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    return name.startsWith("RLD") && name.endsWith(".properties");
                }
            });
        }
    }

    /**
     * Builds labels such as "English (RLD_default_en)" for RLD_default_en.properties: the display
     * language of the code before ".properties", then the name without the suffix.
     */
    public String[] getSupportedRLDLanguages() {
        File[] rlds = getSupportedRLDFiles();

        String[] langs = new String[rlds.length];

        for (int i = 0; i < rlds.length; i++) {
            String filename = rlds[i].getName();
            String lang = filename.substring(filename.length() - 13, filename.length() - 11);
            langs[i] = new Locale(lang).getDisplayLanguage() + " (" + filename.substring(0, filename.length() - 11) + ")";
        }

        return langs;
    }

    /**
     * Picks the definition file whose keywords cover the most characters of the given source, and
     * installs that file's bundle as the active command set.
     */
    public File guessRLD(String source) {
        File[] rlds = getSupportedRLDFiles();
        File guess = null;
        int keywordCountMax = 0;
        for (File rld : rlds) {
            int keywordCount = 0;
            // File.toString may use backslashes, which are turned into slashes before the
            // classpath lookup in web mode.
            try (Reader in = web ? new InputStreamReader(getClass().getResourceAsStream(rld.toString().replaceAll("\\\\", "/"))) : new FileReader(rld)) {
                ResourceBundle rldb = new PropertyResourceBundle(in);
                for (String key : rldb.keySet()) {
                    // Each bundle value is compiled as a regular expression wrapped in word
                    // boundaries, so values containing regex metacharacters are read as patterns
                    // rather than literal text.
                    Matcher m = Pattern.compile("\\b" + rldb.getString(key) + "\\b", Pattern.MULTILINE).matcher(source);
                    while (m.find()) {
                        // Matched characters are summed, not matches counted: a seven-letter
                        // keyword found twice adds 14.
                        keywordCount += m.end() - m.start();
                    }
                }
                // A file with no hits never wins, and with >= a later file that ties the current
                // best replaces it.
                if (keywordCount != 0 && keywordCount >= keywordCountMax) {
                    keywordCountMax = keywordCount;
                    guess = rld;
                    // The active command bundle is switched here, at each new best, not once after
                    // the loop.
                    RLDBundle = rldb;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When no file scored, the file named in the preferences is returned, prefixed with the
        // jar or resource folder.
        if (guess == null) {
            guess = web ? new File("/misc/" + getRLDFile()) : new File(RESOURCE_BUNDLE_PATH + getRLDFile());
        }

        return guess;
    }

    /**
     * Web mode gives an online page for the current language; desktop mode gives a file URL to the
     * local help_<lang> folder, with backslashes turned into slashes.
     */
    public String getHelpURL() {
        // Set location of help document directory
        String lang = getCurrentLocale().getLanguage();
        return web ? "http://tileapp.example/" + lang + "/docOverview.htm" : ("file:///" + RESOURCE_BUNDLE_PATH + "help_" + lang + "/toc.htm").replaceAll("\\\\", "/");
    }

    /**
     * Any failure on the selected bundle, such as a missing key, falls back to the English bundle;
     * a key missing there too throws to the caller.
     */
    public String getLabel(String key) {
        try {
            return labelsBundle.getString(key);
        } catch (Exception e) {
            return defaultLabelsBundle.getString(key);
        }
    }


    /**
     * Same fallback as getLabel, but between the active command bundle and the English default
     * one.
     */
    public String getCommandName(String key) {
        try {
            return RLDBundle.getString(key);
        } catch (Exception e) {
            return defaultRLDBundle.getString(key);
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public String getPreference(String key) {
        return preferences.getProperty(key);
    }

    /**
     * True only for the text "true" in any case; a missing key gives false.
     */
    public boolean getBooleanPreference(String key) {
        return Boolean.parseBoolean(preferences.getProperty(key));
    }

    /**
     * Each call rewrites the whole preferences file, so saving several values this way writes it
     * several times.
     */
    public void setPreference(String key, String value) throws IOException {
        preferences.setProperty(key, value);
        FileOutputStream out = new FileOutputStream(preferencesFile);
        preferences.store(out, PREFERENCES_COMMENT);
        out.close();
    }

    /**
     * Applies every entry first and then writes the file once.
     */
    public void savePreferences(HashMap<String, String> properties) throws IOException {
        for (String key : properties.keySet()) {
            preferences.setProperty(key, properties.get(key));
        }
        FileOutputStream out = new FileOutputStream(preferencesFile);
        preferences.store(out, PREFERENCES_COMMENT);
        out.close();
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Loads an image from the file system, or from the classpath in web mode, returning null when
     * it cannot be read.
     */
    public Image loadImage(String filename) {
        if (web) {

            // A path built on APP_DIR is made relative, so APP_DIR + "gfx/app/x.png" becomes the
            // resource "/gfx/app/x.png".
            if (filename.startsWith(APP_DIR)) {
                filename = filename.substring(APP_DIR.length());
            }
            filename = "/" + filename.replaceAll("\\\\", "/");

            try {
                URL resource = ResourceManager.class.getResource(filename);
                if (resource == null) {
                    return null;
                }
                Image img = ImageIO.read(resource);
                return img.getWidth(null) < 0 ? null : img;
            } catch (IOException e) {
                return null;
            }

        } else {
            // A negative width from getWidth marks an image that failed to load, which is reported
            // as null.
            Image img = new ImageIcon(filename).getImage();
            return img.getWidth(null) < 0 ? null : img;
        }
    }

    /**
     * Tries the skin folder first and then the base folder, both joined directly to the file name.
     */
    private Image loadImage(String skinFolder, String baseSkinFolder, String filename) {
        Image img = loadImage(skinFolder + filename);
        if (img == null) {
            img = loadImage(baseSkinFolder + filename);
        }
        return img;
    }

    /**
     * Loads a TrueType font from the resource folder at size 100 and caches it under its file
     * name.
     */
    public Font getFont(String name) {
        Font font = null;
        if (fontCache != null && (font = fontCache.get(name)) != null) {
            return font;
        }
        String fName = RESOURCE_BUNDLE_PATH + name;
        try (FileInputStream fis = new FileInputStream(fName)) {
            font = Font.createFont(Font.TRUETYPE_FONT, fis).deriveFont(100f);
            fontCache.put(name, font);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(fName + " not loaded.  Using serif font.");
            // The fallback is not cached, so the next call for the same name tries the file again.
            font = new Font("serif", Font.PLAIN, 12);
        }
        return font;
    }

    /**
     * Fills appImages from the application icon folder, giving icons from its "32" subfolder a
     * "32." key prefix.
     */
    public void loadApplicationImages() {

        if (web) {
            try {
                for (String imname : jarEntries("gfx/app/.*?((png)|(jpg)|(gif))")) {
                    String name = new File(imname).getName();
                    // For example gfx/app/32/open.png is stored as "32.open" and gfx/app/open.png
                    // as "open"; the last four characters, the extension and its dot, are cut off.
                    if (imname.contains("32/")) {
                        appImages.put("32." + name.substring(0, name.length() - 4), ImageIO.read(ResourceManager.class.getResource("/" + imname)));
                    } else {
                        appImages.put(name.substring(0, name.length() - 4), ImageIO.read(ResourceManager.class.getResource("/" + imname)));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            File appIconDir = new File(GFX_APP_PATH);

            // Desktop mode lists the icon folder and its "32" subfolder using the image name
            // filter.
            for (File img : appIconDir.listFiles(imageFilenameFilter)) {
                String name = img.getName();
                appImages.put(name.substring(0, name.length() - 4), loadImage(img.getPath()));
            }
            for (File img : new File(appIconDir, "32").listFiles(imageFilenameFilter)) {
                String name = img.getName();
                appImages.put("32." + name.substring(0, name.length() - 4), loadImage(img.getPath()));
            }
        }
    }

    /**
     * Returns the names of the entries in the running code source that fully match the given
     * regular expression, or an empty list when there is no code source.
     */
    public static ArrayList<String> jarEntries(String filter) throws IOException {

        CodeSource src = ResourceManager.class.getProtectionDomain().getCodeSource();
        ArrayList<String> list = new ArrayList<>();

        if (src != null) {
            URL jar = src.getLocation();
            // Opens the code source location as a zip stream and walks every entry in order.
            ZipInputStream zip = new ZipInputStream(jar.openStream());
            ZipEntry entry = null;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.matches(filter)) {
                    list.add(entryName);
                }
            }
            zip.close();
        }

        return list;
    }

    /**
     * Returns null for an unknown name or before loadApplicationImages has run.
     */
    public Image getApplicationImage(String name) {
        return appImages.get(name);
    }

    @Deprecated
    public Image getSplashImage() {
        // The Arabic locale gets its own splash image; every other language gets the default one.
        if (currentLocale.getLanguage().equals("ar")) {
            return loadImage(GFX_APP_PATH + "RoboMindArabic.jpg");
        } else {
            return loadImage(GFX_APP_PATH + "RoboMind.jpg");
        }
    }

    /**
     * The icon wraps the cached image, so loadApplicationImages must have stored the name first.
     */
    public ImageIcon getImageIcon(String name) {
        return new ImageIcon(appImages.get(name));
    }

    /**
     * Writes the image as a time-stamped JPEG into the snapshot folder and returns the file, or
     * null when nothing could be written.
     */
    public File saveSnapShot(BufferedImage bi) {
        File file = null;

        String name = "Robo-snapshot-" + System.currentTimeMillis() + ".jpg";
        try {

            file = new File(snapshotPath, name);

            saveSnapShot(bi, file);

        } catch (Exception ex) {
            // If the snapshot folder cannot be written, the same name is tried relative to the
            // working directory.
            file = new File(name);
            try {
                saveSnapShot(bi, file);
            } catch (IOException e) {
                file = null; // nothing was written
            }
        }
        return file;
    }

    /**
     * Writes the image as JPEG using the first available writer with explicit compression
     * settings.
     */
    public void saveSnapShot(BufferedImage bi, File file) throws IOException {

        FileOutputStream out = new FileOutputStream(file);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality 1 asks the JPEG writer for the least lossy compression.
        param.setCompressionQuality(1f);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(bi, null, null), param);
        // The image stream is closed before the file stream it wraps.
        ios.close();
        out.close();
    }

    /**
     * Resolves the name against the current map folder, which may be the workspace copy.
     */
    public TileMap loadMapFromMapPath(String filename) throws IOException {
        return loadMap(new File(getMapsDir(), filename));
    }

    /**
     * Web mode maps the file's absolute path to a classpath resource in the same way as loadImage;
     * desktop mode reads the file directly.
     */
    public TileMap loadMap(File file) throws IOException {
        if (web) {
            String filename = file.getAbsolutePath();
            if (filename.startsWith(APP_DIR)) {
                filename = filename.substring(APP_DIR.length());
            }
            filename = "/" + filename.replaceAll("\\\\", "/");
            return loadMap(new InputStreamReader(ResourceManager.class.getResourceAsStream(filename)));
        } else {
            return loadMap(new FileReader(file));
        }
    }


    /**
     * Parses map text held in memory.
     */
    public TileMap loadMap(String map) throws IOException {
        return loadMap(new StringReader(map));
    }


    /**
     * Parses a map text: the grid follows a "map:" line, and optional "extra:" and "paint:" blocks
     * add extra tiles and painted strokes.
     */
    public TileMap loadMap(Reader reader) throws IOException {

        // With no skin installed yet, a placeholder skin is stored in the field and every
        // non-blank cell gets the shared placeholder animation instead of a skin lookup.
        Skin dummySkin = new Skin(null, null, null, null, null, 0, 0);
        if (skin == null) {
            skin = dummySkin;
        }
        Animation dummyAnimation = new Animation();

        ArrayList<String> lines = new ArrayList<>();
        int width = 0;

        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        // Lines starting with "#" are dropped, and width grows to the longest remaining line,
        // header and block lines included.
        while ((line = bufferedReader.readLine()) != null) {
            if (!line.startsWith("#")) {
                lines.add(line);
                width = Math.max(width, line.length());
            }
        }
        bufferedReader.close();

        int mapOffset = 0;
        // mapOffset ends just after the "map:" line; without such a line it ends at lines.size()
        // and the grid has no rows.
        for (; mapOffset < lines.size(); mapOffset++) {
            if (lines.get(mapOffset).startsWith("map:")) {
                mapOffset++;
                break;
            }
        }

        // Example: for non-comment lines "map:", "AB@", "A*", mapOffset is 1, height is 2 and
        // width is 4 from the "map:" line itself.
        int height = lines.size() - mapOffset;
        ArrayList<TempTile> tempTiles = new ArrayList<>();
        String tilesString = findMapDefBlock("extra:", lines);
        if (tilesString != null) {
            // Entries look like name@x,y, for example tree@5,7, which also stretches the map to at
            // least 6 columns and 8 rows.
            Pattern p = Pattern.compile("(\\w+)[@](\\d+),(\\d+)\\s*");
            Matcher m = p.matcher(tilesString);
            while (m.find()) {
                String name = m.group(1);
                int x = Integer.parseInt(m.group(2));
                int y = Integer.parseInt(m.group(3));
                tempTiles.add(new TempTile(x, y, name));
                width = Math.max(width, x + 1);
                height = Math.max(height, y + 1);
            }
        }

        // Indexed [x][y], column first, to match the loops below.
        char[][] imgKeys = new char[width][height];

        TileMap newMap = new TileMap(width, height, imgKeys);

        char c;
        for (int y = 0; y < height; y++) {
            // Rows beyond the text are read as empty and rows shorter than width leave the rest of
            // their column entries unset.
            String row = mapOffset + y < lines.size() ? lines.get(mapOffset + y) : "";
            for (int x = 0; x < row.length(); x++) {
                c = row.charAt(x);
                imgKeys[x][y] = c;
                // "*" places a beacon, "@" sets the robot start over a floor tile, and every other
                // character becomes an obstacle-layer tile, which the placeholder case leaves
                // empty for spaces.
                if (c == '*') {
                    newMap.addBeacon(x, y);
                } else if (c == '@') {
                    newMap.setUnderTile(x, y, skin == dummySkin ? dummyAnimation : skin.getAnimation(c));
                    newMap.setRobotStartPosition(x, y);
                } else {
                    newMap.setObstacleTile(x, y, skin == dummySkin ? (c == ' ' ? null : dummyAnimation) : skin.getAnimation(c));
                }
            }
        }


        String paintString = findMapDefBlock("paint:", lines);
        if (paintString != null) {
            // Entries look like (w,-,2,3): colour w or b, stroke type ".", "-" or "|", then x and
            // y.
            Pattern p = Pattern.compile("\\(([wb]),([\\.\\-\\|]),(\\d+),(\\d+)\\)\\s*");
            Matcher m = p.matcher(paintString);
            while (m.find()) {
                char color = m.group(1).charAt(0);
                char type = m.group(2).charAt(0);
                int x = Integer.parseInt(m.group(3));
                int y = Integer.parseInt(m.group(4));

                newMap.updateStroke(x, y, type,color);
            }
        }


        // Extra tiles are placed after the grid and paint, so they replace grid tiles at the same
        // cell on each of the three layers.
        for (TempTile tempTile : tempTiles) {
            insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 0);
            insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 1);
            insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 2);
        }

        // The skin must supply a background image; the placeholder skin's result is used as is.
        newMap.setBackground(skin.getImage("background"));

        // Called last so the recorded state includes every tile, stroke and extra tile placed
        // above.
        newMap.createRestorePoint();

        return newMap;
    }

    /**
     * Places one extra tile on one layer: 0 under, 1 obstacle, 2 over, looked up by the skin key
     * for the name followed by the level digit, such as "tree1".
     */
    private void insertExtraTile(Skin dummySkin, Animation dummyAnimation, TileMap newMap, TempTile tempTile, int level) {
        Pattern dxdy = Pattern.compile("(\\d)(\\d)");
        String key = skin.findKey(tempTile.name + level);
        if (key != null) {
            // With the placeholder skin a blank name gives no animation; otherwise the animation
            // for the found key is used.
            Animation animation = skin == dummySkin ? ( tempTile.name.trim().isEmpty() ? null : dummyAnimation) : skin.getAnimation(key);
            switch (level) {
                case 0:
                    newMap.setUnderTile(tempTile.x, tempTile.y, animation);
                    break;
                case 1:
                    newMap.setObstacleTile(tempTile.x, tempTile.y, animation);
                    break;
                case 2:
                    newMap.setOverTile(tempTile.x, tempTile.y, animation);
                    break;
            }
            // Each non-overlapping pair of adjacent digits in the found key is an offset dx, dy
            // from the tile that is marked as an obstacle, so a pair "01" blocks the cell just
            // below.
            Matcher m = dxdy.matcher(key);
            while (m.find()) {
                int dx = Integer.parseInt(m.group(1));
                int dy = Integer.parseInt(m.group(2));
                newMap.setObstacle(tempTile.x + dx, tempTile.y + dy);
            }
        }
    }

    /**
     * Returns the lines after the first line starting with blockName, up to the next blank line or
     * the end, joined with newlines; returns null when no such line exists.
     */
    protected String findMapDefBlock(String blockName, ArrayList<String> lines) {

        int from = -1;
        int to = -1;
        int n = lines.size();

        for (int i = 0; i < n; i++) {
            String line = lines.get(i);
            if (line.startsWith(blockName)) {
                from = i + 1;
            }
            // from is at least 1 once the header is found, so blank lines before the header do not
            // end the search.
            if (from > 0 && line.trim().isEmpty()) {
                to = i;
                break;
            }
        }
        if (from < 0) {
            return null;
        }
        if (to < 0) {
            to = n;
        }
        return ListStrings.toString(lines.subList(from, to), "", "", "\n");
    }

    /**
     * Lists every entry of the skins folder, or null when that folder cannot be listed.
     */
    public File[] getAvailableSkinFolders() {
        return new File(SKIN_PATH).listFiles();
    }

    /**
     * Builds the default skin from jar resources in web mode, using the same image names as the
     * desktop installer.
     */
    public void installSkinWeb() throws IOException {
        Properties props = new Properties();
        String skinFolderPrefix = "gfx/skins/dessertSkin" + "/";
        try {
            props.load(getClass().getResourceAsStream("/" + skinFolderPrefix + "skin.properties"));
        } catch (IOException e) {
            throw new IOException("Skin cannot be loaded from jar.", e);

        }

        skin = new Skin(null, null, props.getProperty("Name"), props.getProperty("Description"),
                props.getProperty("Creator"), Long.parseLong(props.getProperty("FileFormat")),
                Integer.parseInt(props.getProperty("GridSize")), props.getProperty("LookAndFeel"));

        int size = skin.getGridSize();


        // Letters are visited in order, so a rotation base such as B is already stored before C, D
        // and E need it.
        for (char tile = 'A'; tile <= 'Z'; tile++) {
            String tileString = "" + tile;
            String filename = skinFolderPrefix + "tile-" + tileString + ".png";
            Image img = loadImage(filename);
            if (img != null) {
                skin.put(tileString, new Animation(img, 100, true, true, true));
            } else {
                char rbc = getBaseRotationChar(tile);
                if (rbc != 0) {
                    Image baseImg = skin.getImage(rbc);
                    // The angle is a quarter turn per letter past the base: D is two letters after
                    // B and gets 2 * 0.5 * PI, half a turn.
                    img = Images.getRotatedImage(gc, baseImg, ((tile - rbc) * 0.5 * Math.PI));
                    skin.put(tileString, img);
                }
            }
        }

        // Load the extra tiles found in the jar
        for (String file : jarEntries("gfx/skins/dessertSkin/extra-.*")) {

            String name = new File(file).getName();
            // Strips the six-character "extra-" prefix and a four-character extension, so
            // extra-palm.png is stored as "palm".
            name = name.substring(6, name.length() - 4);
            Image img = loadImage(file);
            if (img != null) {
                skin.put(name, new Animation(img, 100, true, true, true));
            }
        }

        String baseSkinFolderPrefix = null;
        Image img = loadImage(skinFolderPrefix, "", "tile-@.png");
        skin.put("@", new Animation(img, size, size, 100, true, true, true));
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "bg.png", "background");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotBody.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotShadow.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotHead.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotGripperOpen.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotGripperClosed.png");
        img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "paintWhite.png");
        Animation paintWhite = new Animation(img, size, size, 100, false, false, false);
        skin.put("paintWhite", paintWhite);
        skin.put("paintWhiteOff", Animation.createReversed(paintWhite));
        img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "paintBlack.png");
        Animation paintBlack = new Animation(img, size, size, 100, false, false, false);
        skin.put("paintBlack", paintBlack);
        skin.put("paintBlackOff", Animation.createReversed(paintBlack));
        img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "coinFlip.png");
        // 200 / size is integer division: with a grid size of 50 it is 4, and 30.0 / 4 = 7.5
        // truncates to 7.
        Animation coinFlip = new Animation(img, (int) (30.0 / (200 / size)), (int) (30.0 / (200 / size)), 100, false, false, false);
        coinFlip.stop();
        skin.put("coinFlip", coinFlip);
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteDot.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteRight.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteDown.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDot.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackRight.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDown.png");
        skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "beacon.png");
    }

    /**
     * Resolves a folder name under the skins folder.
     */
    public void installSkin(String skinFolderName) throws IOException {
        installSkin(new File(SKIN_PATH, skinFolderName));
    }

    /**
     * Installs a skin into the skin field; in web mode the argument is ignored and the jar's
     * default skin is loaded.
     */
    public void installSkin(File skinFolder) throws IOException {

        if (web) {
            installSkinWeb();
        } else {
            // An unreadable folder shows an error and throws, leaving the previous skin in place.
            if (!skinFolder.canRead()) {
                JLabel msg = new JLabel(labelsBundle.getString("SkinNotFoundError"));
                JOptionPane.showMessageDialog(null, msg, "Info", JOptionPane.ERROR_MESSAGE);
                throw new IOException();
            }

            Properties props = new Properties();
            try {
                FileInputStream in = new FileInputStream(new File(skinFolder, "skin.properties"));
                props.load(in);
                in.close();
            } catch (IOException e) {
                // A missing properties file in the default skin is rethrown, which also ends the
                // fallback recursion below.
                if (skinFolder.equals(defaultSkinFolder)) {
                    throw e;
                }
                JLabel msg = new JLabel(labelsBundle.getString("SkinPropertiesNotFoundWarning"));
                JOptionPane.showMessageDialog(null, msg, "Info", JOptionPane.WARNING_MESSAGE);
                installSkin(defaultSkinFolder);
                return;

            }


            // FileFormat and GridSize must be present and numeric, or the parse throws out of this
            // method.
            skin = new Skin(skinFolder,
                    props.getProperty("BaseSkin") != null ? new File(SKIN_PATH, props.getProperty("BaseSkin")) : null,
                    props.getProperty("Name"),
                    props.getProperty("Description"),
                    props.getProperty("Creator"),
                    Long.parseLong(props.getProperty("FileFormat")),
                    Integer.parseInt(props.getProperty("GridSize")),
                    props.getProperty("LookAndFeel"));

            int size = skin.getGridSize();

            String skinFolderPrefix = skinFolder.toString() + File.separator;
            // Images missing from the chosen skin are taken from the default skin folder.
            String baseSkinFolderPrefix = defaultSkinFolder + File.separator;

            for (char tile = 'A'; tile <= 'Z'; tile++) {
                String tileString = "" + tile;
                Image img = loadImage(skinFolderPrefix + "tile-" + tileString + ".png");
                if (img != null) {
                    skin.put(tileString, new Animation(img, 100, true, true, true));
                } else {
                    char rbc = getBaseRotationChar(tile);
                    if (rbc != 0) {
                        Image baseImg = skin.getImage(rbc);
                        // Rotated images are stored as plain images, while tiles loaded from files
                        // become animations.
                        img = Images.getRotatedImage(gc, baseImg, ((tile - rbc) * 0.5 * Math.PI));
                        skin.put(tileString, img);
                    } else if (baseSkinFolderPrefix != null) {
                        img = loadImage(baseSkinFolderPrefix + "tile-" + tileString + ".png");
                        if (img != null) {
                            skin.put(tileString, img);
                        } else {
                            // Last resort for a letter that has no file in either folder and no
                            // rotation base: reuse tile A.
                            skin.put(tileString, skin.getImage('A'));
                        }
                    }
                }
            }

            // Load the extra tiles, falling back to the default skin
            File[] extra = new File(skinFolderPrefix).listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("extra-");
                }
            });
            // Every extra image listed in the chosen skin is loaded; when a file cannot be read as
            // an image, a file with the same name in the default skin is tried.
            for (File file : extra) {
                String name = file.getName();
                name = name.substring(6, name.length() - 4);
                Image img = loadImage(file.getAbsolutePath());
                if (img != null) {
                    skin.put(name, new Animation(img, 100, true, true, true));
                } else {
                    img = loadImage(new File(defaultSkinFolder, file.getName()).getAbsolutePath());
                    if (img != null) {
                        skin.put(name, new Animation(img, 100, true, true, true));
                    }
                }
            }

            Image img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "tile-@.png");
            skin.put("@", new Animation(img, size, size, 100, true, true, true));
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "bg.png", "background");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotBody.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotShadow.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotHead.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotGripperOpen.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "robotGripperClosed.png");
            img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "paintWhite.png");
            Animation paintWhite = new Animation(img, size, size, 100, false, false, false);
            skin.put("paintWhite", paintWhite);
            skin.put("paintWhiteOff", Animation.createReversed(paintWhite));
            img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "paintBlack.png");
            Animation paintBlack = new Animation(img, size, size, 100, false, false, false);
            skin.put("paintBlack", paintBlack);
            skin.put("paintBlackOff", Animation.createReversed(paintBlack));
            img = loadImage(skinFolderPrefix, baseSkinFolderPrefix, "coinFlip.png");
            Animation coinFlip = new Animation(img, (int) (30.0 / (200 / size)), (int) (30.0 / (200 / size)), 100, false, false, false);
            coinFlip.stop();
            skin.put("coinFlip", coinFlip);
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteDot.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteRight.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeWhiteDown.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDot.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackRight.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDown.png");
            skinPutImg(skin, skinFolderPrefix, baseSkinFolderPrefix, "beacon.png");
        }
    }

    private char getBaseRotationChar(char c) {
        for (char rbc : rotBaseChars) {
            int cx = c - rbc;
            if (1 <= cx && cx <= 3) {
                return rbc;
            }
        }
        return 0;
    }

    /**
     * Puts the image from the skin folder, or else from the base skin folder, under the given key.
     */
    private void skinPutImg(Skin skin, String skinFolder, String baseSkinFolder, String file, String key) {
        Image img = loadImage(skinFolder + file);
        if (img != null) {
            skin.put(key, img);
        } else {
            skin.put(key, loadImage(baseSkinFolder + file));
        }
    }

    /**
     * Like the keyed overload, but the key is the file name without its four-character extension,
     * so robotHead.png is stored as "robotHead".
     */
    private void skinPutImg(Skin skin, String skinFolder, String baseSkinFolder, String file) {
        Image img = loadImage(skinFolder + file);
        String key = file.substring(0, file.length() - 4);
        if (img != null) {
            skin.put(key, img);
        } else {
            skin.put(key, loadImage(baseSkinFolder + file));
        }
    }

    /**
     * Holds an entry of the "extra:" block until the grid and paint have been applied, since extra
     * tiles are inserted last.
     */
    private static class TempTile {

        int x;
        int y;
        String name;

        private TempTile(int x, int y, String name) {
            this.x = x;
            this.y = y;
            this.name = name;
        }
    }
}
