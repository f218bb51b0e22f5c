/*
 * Singleton that maps a resource type name, and for rc files the project language, to a GIResource
 * class name, then instantiates that class reflectively. Each failure path, whether an unsupported
 * type, a null instance or an exception, reports the same localized ERROR status to observers,
 * logs it and returns null. It also holds the tag-library object handed out by getTagLibs.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

public class GIResourceController extends GObservable
{
    //-------------------------------------------------------------------------//
    // Singleton instance
    //-------------------------------------------------------------------------//
    private final static GIResourceController GI_RESOURCE_CONTROLLER = new GIResourceController();
    //-------------------------------------------------------------------------//
    // Access to the singleton instance
    //-------------------------------------------------------------------------//

    public static GIResourceController getInstance()
    {
        return GI_RESOURCE_CONTROLLER;
    }

    //-------------------------------------------------------------------------//
    // Contains the tag syntax for the code generators
    //-------------------------------------------------------------------------//
    private GITagLibs m_tagLibs = new GITagLibs();

    //-------------------------------------------------------------------------//
    // Cannot access the constructor externally since this is a singleton
    //-------------------------------------------------------------------------//
    private GIResourceController()
    {
    }

    //-------------------------------------------------------------------------//
    // Creates the GIResource object for the given resource type, or returns
    // null when the type is unsupported or cannot be instantiated.
    //-------------------------------------------------------------------------//
    public GIResource getGIResource(ScanConfiguration scanConfig, String type)
    {
        // One localized message serves every failure path below.
        String msg = CoreMessages.getString("com.talmerel.scanner.resources.GIResourceController.THERESO_461"); //$NON-NLS-1$

        // ensure that the resource type is from our list of supported resource types
        if (!GIResourceTypes.isSupported(type))
        {
            reportStatus(msg, GObservableReportStatus.ERROR);
            GyzrLogger.getLogger(GIResourceController.class).error(msg);
            return null;
        }
        // A null configuration passes a null language, which getResourceName maps to the ASP rc
        // class when the type is rc.
        String resourceName = getResourceName(scanConfig == null ? null : scanConfig.getProjectProgrammingLanguage(), type);
        try
        {
            // Class.newInstance needs an accessible no-argument constructor; any exception,
            // including ClassNotFoundException for an empty name from getResourceName, lands in
            // the catch and returns null.
            GIResource resource = (GIResource) Class.forName(resourceName).newInstance();

            if (resource == null)
            {
                reportStatus(msg, GObservableReportStatus.ERROR);
                GyzrLogger.getLogger(GIResourceController.class).error(msg);
            }
            return resource;
        }
        catch (Exception e)
        {
            reportStatus(msg, GObservableReportStatus.ERROR);
            // The exception is logged with the message so its cause is kept.
            GyzrLogger.getLogger(GIResourceController.class).error(msg, e);
            return null;
        }
    }

    //-------------------------------------------------------------------------//
    // Accessor for the tags.
    //-------------------------------------------------------------------------//
    public GITagLibs getTagLibs()
    {
        return m_tagLibs;
    }


    //-------------------------------------------------------------------------//
    // Gets the class name using the language and resource type provided.
    // An empty string is returned for unknown types.
    //-------------------------------------------------------------------------//
    public String getResourceName(String language, String type)
    {
        // Type names match case-insensitively, but the rc branch compares the language
        // case-sensitively, so "C++" falls to the ASP class rather than the Windows one.
        if (type.equalsIgnoreCase("resx")) //$NON-NLS-1$
            return RESXResource.class.getName();
        else if (type.equalsIgnoreCase("properties")) //$NON-NLS-1$
            return PropertiesResource.class.getName();
        else if (type.equalsIgnoreCase("android")) //$NON-NLS-1$
            return AndroidResource.class.getName();
        else if (type.equalsIgnoreCase("rc")) //$NON-NLS-1$
        {
            if (language == null)
                return ASPRcResource.class.getName();
            else if (language.equals("c++")) //$NON-NLS-1$
                return WinRcResource.class.getName();
            else if (language.equals("delphi")) //$NON-NLS-1$
                return DelphiRcResource.class.getName();
            else if (language.equals("vb")) //$NON-NLS-1$
                return VBRcResource.class.getName();
            else
                return ASPRcResource.class.getName();
        }
        else if (type.equalsIgnoreCase("msg")) //$NON-NLS-1$
            return MessageResource.class.getName();
        else if (type.equalsIgnoreCase("po")) //$NON-NLS-1$
            return POResource.class.getName();
        else if (type.equalsIgnoreCase("xml")) //$NON-NLS-1$
            return XMLResource.class.getName();
        else if (type.equalsIgnoreCase("js")) //$NON-NLS-1$
            return JavaScriptIncludeResource.class.getName();
        else if (type.equalsIgnoreCase("json")) //$NON-NLS-1$
            return JsonResource.class.getName();
        else if (type.equalsIgnoreCase("ts")) //$NON-NLS-1$
            return TSResource.class.getName();
        else if (type.equalsIgnoreCase("strings")) //$NON-NLS-1$
            return StringsResource.class.getName();
        else if (type.equalsIgnoreCase("noop")) //$NON-NLS-1$
            return NoopResource.class.getName();
        else if (type.equalsIgnoreCase("android")) //$NON-NLS-1$
            return AndroidResource.class.getName();
        else
            return ""; //$NON-NLS-1$

    }
}
