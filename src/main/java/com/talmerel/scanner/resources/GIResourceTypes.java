package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Class that represents all the resource file types that are supported,
 * including the file's extension and the method used to invoke it in the
 * resource framework.
 */
public class GIResourceTypes {
    /**
     * Property resource type.
     */
    public static final String PROPERTIES = "properties";

    /**
     * .NET resource type.
     */
    public static final String RESX = "resx";

    /**
     * Windows resource type.
     */
    public static final String RC = "rc";

    /**
     * MSG resource type.
     */
    public static final String MSG = "msg";

    /**
     * PO resource type.
     */
    public static final String PO = "po";

    /**
     * XML resource type.
     */
    public static final String XML = "xml";

    /**
     * JavaScript resource type.
     */
    public static final String JS = "js";

    /**
     * JSON resource type.
     */
    public static final String JSON = "json";

    /**
     * TypeScript resource type.
     */
    public static final String TS = "ts";

    /**
     * Strings resource type.
     */
    public static final String STRINGS = "strings";

    /**
     * No-op resource type.
     */
    public static final String NOOP = "noop";

    /**
     * Properties resource extension.
     */
    public static final String PROPERTIES_EXTENSION = "properties";

    /**
     * .NET resource extension.
     */
    public static final String RESX_EXTENSION = "resx";

    /**
     * Windows resource extension.
     */
    public static final String RC_EXTENSION = "rc";

    /**
     * MSG resource extension.
     */
    public static final String MSG_EXTENSION = "msg";

    /**
     * PO resource extension.
     */
    public static final String PO_EXTENSION = "po";

    /**
     * XML resource extension.
     */
    public static final String XML_EXTENSION = "rxml";

    /**
     * JavaScript resource extension.
     */
    public static final String JS_EXTENSION = "rjs";

    /**
     * JSON resource extension.
     */
    public static final String JSON_EXTENSION = "json";

    /**
     * TypeScript resource extension.
     */
    public static final String TS_EXTENSION = "rts";

    /**
     * Strings resource extension.
     */
    public static final String STRINGS_EXTENSION = "strings";

    /**
     * NOOP resource extension.
     */
    public static final String NOOP_EXTENSION = "noop";
    
    /**
     * Android resource type.
     */
    public static final String ANDROID = "android";
    
    /**
     * Android resource extension.
     */
    public static final String ANDROID_EXTENSION = "strings.xml";

    /**
     * The registry is keyed by type name, not by extension. parse() replaces it wholesale.
     */
    private static Map<String, ResourceFileType> supportedResources = new HashMap<String, ResourceFileType>();

    /**
     * Retrieve a supported resource type by its name.
     *
     * @param name the resource type name.
     * @return A supported resource type.
     */
    public static ResourceFileType getSupportedResource(String name) {
        // Both a null name and an unregistered name throw IllegalArgumentException; only the
        // second message includes the name.
        if (name == null) {
            throw new IllegalArgumentException(CoreMessages.getString(
                "com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_465")); //$NON-NLS-1$
        }
        ResourceFileType res = supportedResources.get(name);
        if (res == null) {
            throw new IllegalArgumentException(CoreMessages.getString(
                "com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + name); //$NON-NLS-1$
        }
        return res;
    }

    /**
     * Add a supported resource type by its name.
     *
     * @param name the name of the resource type
     */
    public static void addSupportedResource(String name, ResourceFileType rft) {
        // The first registration wins. An already registered name keeps its existing
        // ResourceFileType.
        if (!isSupported(name)) {
            supportedResources.put(name, rft);
        }
    }

    public static void parse(Document document) {
        try {
            // The map is replaced before reading, so earlier registrations are discarded. If
            // reading fails, only the entries read up to that point remain, and the exception is
            // logged, not rethrown.
            supportedResources = new HashMap<String, ResourceFileType>();
            List<Element> resList = document.getRootElement().getChildren();
            for (Element item : resList) {
                // Only "restype" children count; all other elements are ignored.
                if (item.getName().equals("restype")) {
                    String type = item.getAttributeValue("ext");
                    String description = GIUtilities.decode(item.getAttributeValue("desc"));
                    String method = item.getAttributeValue("method");
                    String altmethod = item.getAttributeValue("altmethod");

                    // The extension is derived from the type name, not read from the document. An
                    // unknown type gets "", and a missing ext attribute makes this call throw,
                    // which ends the loop.
                    String extension = getExtensionFromType(type);

                    ResourceFileType restype = new ResourceFileType(type, description, method, altmethod, extension);
                    supportedResources.put(type, restype);
                }
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(GISupportedLanguages.class).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.GIResourceTypes.FAILEDT_463"), e); //$NON-NLS-1$
        }
    }

    /**
     * Most types use their own name as extension, except xml→"rxml", js→"rjs", ts→"rts" and
     * android→"strings.xml". A null type throws NullPointerException.
     */
    public static String getExtensionFromType(String type) {
        if (type.equals(PROPERTIES)) {
            return PROPERTIES_EXTENSION;
        }
        else if (type.equals(RESX)) {
            return RESX_EXTENSION;
        }
        else if (type.equals(RC)) {
            return RC_EXTENSION;
        }
        else if (type.equals(MSG)) {
            return MSG_EXTENSION;
        }
        else if (type.equals(PO)) {
            return PO_EXTENSION;
        }
        else if (type.equals(XML)) {
            return XML_EXTENSION;
        }
        else if (type.equals(JS)) {
            return JS_EXTENSION;
        }
        else if (type.equals(JSON)) {
            return JSON_EXTENSION;
        }
        else if (type.equals(TS)) {
            return TS_EXTENSION;
        }
        else if (type.equals(STRINGS)) {
            return STRINGS_EXTENSION;
        }
        else if (type.equals(NOOP)) {
            return NOOP_EXTENSION;
        }
        else if (type.equals(ANDROID)) {
            return ANDROID_EXTENSION;
        }
        return "";
    }

    /**
     * Checks if a key type specification is valid.
     *
     * @param type the resource type used by GIResource framework.
     * @return true if the type specification is supported.
     */
    public static boolean isSupported(String type) {
        return supportedResources == null ? false :
                supportedResources.containsKey(type);
    }

    /**
     * Checks if a resource file extension is supported.
     *
     * @param ext the file type extension
     * @return true if the file type extension is supported
     */
    public static boolean isSupportedExtension(String ext) {
        // Exact, case-sensitive scan over all registered types. A null ext returns false.
        if (supportedResources != null && ext != null) {
            for (ResourceFileType resource : supportedResources.values()) {
                if (resource.getExtension().equals(ext)) return true;
            }
        }
        return false;
    }

    /**
     * Creates a key reference using default retrieval method for a programming
     * language and resource type combination.
     *
     * @param language the programming language
     * @param variant  the language variant
     * @param typeName the resource type
     * @return the default key reference
     */
    public static String getDefaultRetrievalMethod(
        String language, String variant, String typeName) {
        return getDefaultRetrievalMethodWithTagLib(language, variant, typeName, GITagLibs.NONE);
    }

    public static String getDefaultRetrievalMethodWithTagLib(
        String language, String variant, String typeName, String taglib) {
        // The language is looked up before the type is checked. A null language fails at the
        // equalsIgnoreCase calls below.
        ProgrammingLanguage lang = GISupportedLanguages
            .getProgrammingLanguage(language);
        if (supportedResources == null) {
            throw new IllegalArgumentException();
        }
        ResourceFileType type = supportedResources.get(typeName);
        if (type == null) {
            // Thrown without a message for a type that is not registered.
            throw new IllegalArgumentException();
        }
        else if (language.equalsIgnoreCase("xml")
            && variant != null
            && variant.equalsIgnoreCase("mxml")
            && typeName.equalsIgnoreCase(GIResourceTypes.PROPERTIES)) {
            // MXML with properties always gets this fixed expression, whatever the language's
            // alternate-retrieval flag says. "[key]" is left in the returned template.
            return "\"{resourceManager.getString('resources', '[key]')}\"";
        }
        else if (language.equalsIgnoreCase("html")
                && typeName.equalsIgnoreCase(GIResourceTypes.PROPERTIES)) {
            // Taglib names are compared case-insensitively, and a null taglib throws. NONE, or any
            // unknown taglib, falls back to the language-based method.
            if (taglib.equalsIgnoreCase(GITagLibs.JSTL)) {
                return "<fmt:message key=\"[key]\"/>";
            }
            else if (taglib.equalsIgnoreCase(GITagLibs.STRUTS)) {
                return "<bean:message key=\"[key]\"/>";
            }
            else {
                return lang.isUseAlternateRetrieval() ?
                        type.getAltmethod() : type.getMethod();
            }
        }
        else {
            // The language's flag picks between the resource type's two retrieval methods.
            return lang.isUseAlternateRetrieval() ?
                type.getAltmethod() : type.getMethod();
        }
    }

}
