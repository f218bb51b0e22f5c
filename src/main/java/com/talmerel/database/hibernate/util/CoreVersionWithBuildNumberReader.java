/*
 * Builds a version string of the form major.minor.suffix_build when the object is constructed. It
 * first reads build.properties from the classpath. If any of the four product.version keys is
 * missing, it reads build.properties from the working directory into the same Properties. Any
 * failure is logged and returned from the constructor without throwing, which leaves the default
 * string in place. getVersion only returns the stored result.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CoreVersionWithBuildNumberReader {
    /**
     * Default result, kept whenever the constructor returns early, so getVersion never returns a
     * null reference.
     */
    private String m_coreVersionWithBuildNumber =
            "null" + "." + "null" + "." + "null" + "_" + "null";

    private final Properties m_properties;

    {
        m_properties = new Properties();
    }

    public CoreVersionWithBuildNumberReader() {
        // Load the properties from the classpath first.
        InputStream file = CoreVersionWithBuildNumberReader
                .class
                .getResourceAsStream("/build.properties");

        // A missing classpath resource ends construction here and does not try the
        // working-directory file; only an incomplete classpath file leads to that second try.
        if (file == null) {
            GyzrLogger.getLogger(CoreVersionWithBuildNumberReader.class).error("Cannot read build.properties file");
            return;
        }

        try
        {
            m_properties.load(file);
        }
        catch(IOException ioe) {
            GyzrLogger.getLogger(CoreVersionWithBuildNumberReader.class).error("Cannot load build.properties file");
            return;
        }

        String majorVersion = m_properties.getProperty("product.version.major");
        String minorVersion = m_properties.getProperty("product.version.minor");
        String suffixVersion = m_properties.getProperty("product.version.suffix");
        String buildVersion = m_properties.getProperty("product.version.build");

        // All four keys are needed; if any one is absent, the whole set is read again from the
        // fallback file.
        if ( ( majorVersion == null )
                || ( minorVersion == null )
                || ( suffixVersion == null )
                || ( buildVersion == null ) )
        {
            // Fall back to build.properties in the working directory.
            String propertiesFileLoc = System.getProperty("user.dir") + File.separatorChar +
                                       "build.properties";
            File pFile = new File( propertiesFileLoc );

            try
            {
                file = new FileInputStream( pFile );
                // Loading into the same Properties merges the two files. Keys found in the
                // classpath file stay unless the second file overrides them, so the two files
                // together can supply all four values.
                m_properties.load( file );

                majorVersion = m_properties.getProperty("product.version.major");
                minorVersion = m_properties.getProperty("product.version.minor");
                suffixVersion = m_properties.getProperty("product.version.suffix");
                buildVersion = m_properties.getProperty("product.version.build");

                if ( ( majorVersion == null )
                        || ( minorVersion == null )
                        || ( suffixVersion == null )
                        || ( buildVersion == null ) )
                {
                    GyzrLogger.getLogger(CoreVersionWithBuildNumberReader.class).error(
                            "Failed second time trying to gather product versions from build.properties");

                    return;
                }
            }
            catch ( Exception e )
            {
                // Covers a missing or unreadable working-directory file, such as a
                // FileNotFoundException thrown by the FileInputStream constructor.
                GyzrLogger.getLogger(CoreVersionWithBuildNumberReader.class).error(
                        "Errors trying second build.properties file: " + e.getMessage());
                return;
            }
        }

        // Example: major 4, minor 2, suffix 1 and build 377 produce "4.2.1_377".
        m_coreVersionWithBuildNumber = majorVersion +
                "." + minorVersion
                + "." + suffixVersion
                + "_" + buildVersion;
    }

    public String getVersion() {
        return m_coreVersionWithBuildNumber;
    }
}
