/*
 * Provides three static converters, one each for data, project and scan collections, taking a
 * Reader and a version string. Each one creates a fresh XStream, passes it and the version to
 * setAliases, and returns null without reading from the Reader. Callers therefore receive null
 * from every converter.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.database.hibernate.facade.DataCollectionFacade;
import com.talmerel.database.hibernate.facade.ProjectCollectionFacade;
import com.talmerel.database.hibernate.facade.ScanCollectionFacade;
import com.thoughtworks.xstream.XStream;

import java.io.Reader;

public class MigrationManager {
    public static DataCollectionFacade convertDataCollection(Reader fileReader, String version) {
        // A new XStream per call means no alias configuration is shared between conversions or
        // versions.
        XStream xstream = new XStream();
        setAliases(xstream, version);
        return null;
    }

    public static ProjectCollectionFacade convertProjectCollection(Reader fileReader, String version) {
        XStream xstream = new XStream();
        setAliases(xstream, version);
        return null;
    }

    public static ScanCollectionFacade convertScanCollection(Reader fileReader, String version) {
        XStream xstream = new XStream();
        setAliases(xstream, version);
        return null;
    }

    private static void setAliases(XStream xstream, String version) {
        
    }
}
