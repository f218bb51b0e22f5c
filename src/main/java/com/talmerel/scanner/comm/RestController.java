package com.talmerel.scanner.comm;

import HTTPClient.Codecs;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.xml.sax.SAXException;

/**
 * Implements REST interface for interacting with Gyzr server
 * 
 */
public class RestController
{

  /** REST call to list languages configured on server. */
  public static final String LIST_LANGUAGE = "/languages/list";

  /** REST call to list resources configured on server. */
  public static final String LIST_RESOURCE = "/resources/list";

  /** REST call to list inspectors configured on server. */
  public static final String LIST_INSPECTOR = "/inspectors/list";

  /** REST call to get user from server. */
  public static final String GET_USER = "/user/getuser61";
  
  /** REST call to get password from server. */
  public static final String GET_PASSWORD = "/user/passwd";

  /** REST call to get ruleset data from server. */
  public static final String GET_RULESET = "/rulesets/getdata";

  /** REST call to get ruleset data from server by owner. */
  public static final String GET_RULESET_BY_OWNER = "/rulesets/getdatabyowner";

  /** REST call to list rulesets from server. */
  public static final String LIST_RULESETS = "/rulesets/list";

  /** REST call to save uselog info to server. */
  public static final String SAVE_USELOG = "/uselogs/save";

  /** REST call to list uselog info from server. */
  public static final String LIST_USELOG = "/uselogs/list";

  /** REST call to save scanner run info to server. */
  public static final String SAVE_SCANHISTORY = "/scanhistories/save";

  /** REST call to save scanner run info to server on behalf of given user. */
  public static final String SAVE_SCANHISTORY_ONBEHALFOF = "/scanhistories/saveonbehalfof";

  /** REST call to save scanner run info to server. */
  public static final String SAVE_SCANHISTORY_60 = "/scanhistories/save60";

  /** REST call to list scanner run info from server. */
  public static final String LIST_SCANHISTORY = "/scanhistories/list";

  /** REST call to send email to user. */
  public static final String SEND_EMAIL = "/user/email";

  /** REST call to submit ruleset pattern. */
  public static final String SUBMIT_RULESET_PATTERN = "/rulesets/submitpattern";

  /** REST call to create rulesets. */
  public static final String CREATE_RULESETS = "/rulesets/createruleset";

  /** Timeout for connecting with server. */
  private final static int CONNECTION_TIMEOUT = 120000;

  /** Base url for gyzr server. */
  private String serverUrlStr;

  /** Does check proxy indicates whether to change proxy setting. */
  private final boolean doCheckProxy;

  /**
   * Instantiates rest controller with url for gyzr server.
   * 
   * @param urlString
   * @throws MalformedURLException
   */
  public RestController(String urlString) throws MalformedURLException
  {
    // This form always applies the configured proxy before each request.
    serverUrlStr = urlString;
    doCheckProxy = true;
  }

  /**
   * Instantiates rest controller with url for gyzr server.
   * 
   * @param urlString
   * @param doCheckProxy indicates whether to check proxy setting
   * @throws MalformedURLException
   */
  public RestController(String urlString, boolean doCheckProxy) throws MalformedURLException
  {
    serverUrlStr = urlString;
    this.doCheckProxy = doCheckProxy;
  }

  /**
   * Sends http get request.
   * 
   * @param uriStr relative uri from base url
   * @param args query arguments for get
   * @param doCompress indicates whether response is compressed
   * @return rest response
   */
  public RestResponse doGet(String uriStr, Properties args, boolean doCompress)
  {
    // Config is reloaded on every call, so changed proxy settings apply to the next request.
    GyzrConfig.getInstance().loadConfig();
    checkProxy();

    String argString = "";
    if (args != null && args.size() > 0)
    {
      argString = "?" + toQuery(args);
    }
    InputStream in = null;
    String urlStr = serverUrlStr;
    if (urlStr.endsWith("/"))
    {
      urlStr = urlStr.substring(0, urlStr.length() - 1);
    }
    if (!uriStr.startsWith("/"))
    {
      urlStr += "/";
    }
    urlStr += uriStr + argString;
    try
    {
      URL url = new URL(urlStr);
      HttpURLConnection con = (HttpURLConnection) url.openConnection();

      // The proxy header is sent only when user, password, host and port are all non-empty. It
      // carries "user:password" in Base64, as the Basic scheme requires.
      if (needToAuthenticateUser())
      {
        GyzrConfig gConfig = GyzrConfig.getInstance();
        String password = gConfig.getProxyUserName() + ":" + gConfig.getProxyPassword();
        String encodedPassword = Codecs.base64Encode(password);
        con.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword);
      }

      con.setRequestMethod("GET");

      con.setDoInput(true);

      con.setUseCaches(false);

      con.setDefaultUseCaches(false);

      // Both values are in milliseconds, so connecting and each read may wait up to 120 seconds.
      con.setConnectTimeout(CONNECTION_TIMEOUT);
      con.setReadTimeout(CONNECTION_TIMEOUT);
      con.connect();
      int status = con.getResponseCode();

      // Only 200 and 201 count as success. Any other status returns the error body with that
      // status.
      if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED)
      {
        GyzrLogger.getLogger(RestController.class)
            .error("Rest failed with status: " + status + " URL=" + urlStr);
        in = con.getErrorStream();
        return new RestResponse(status, getContent(con.getErrorStream()));
      }
      else
      {
        in = con.getInputStream();
        // Compressed responses go through GIUtilities.decompress instead of being read as UTF-8
        // text.
        if (doCompress)
        {
          return new RestResponse(status, GIUtilities.decompress(con.getInputStream()));
        }
        else
        {
          return new RestResponse(status, getContent(con.getInputStream()));
        }
      }
    }
    catch (Throwable e)
    {
      GyzrLogger.getLogger(RestController.class).error(
          CoreMessages.getString("com.talmerel.scanner.comm.RestController.COMMUNI_236")
              + urlStr, e);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    return null;
  }

  /**
   * Returns XML Document from HTTP response.
   * 
   * @param response http response
   * @return Document XML Document
   */
  public static Document getResult(RestResponse response)
  {
    final String encoding = "UTF-8";
    ByteArrayInputStream baos = null;

    try
    {
      // Non-success responses are not parsed as XML. Their text is wrapped in a "response" element
      // instead.
      if (response.getStatus() == HttpURLConnection.HTTP_OK
          || response.getStatus() == HttpURLConnection.HTTP_CREATED)
      {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // A Xerces feature that accepts Java encoding names in the XML declaration.
        dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        String content = response.getContent();
        // A success response with no body yields an empty Document, not null.
        if (content == null)
        {
          return new Document();
        }
        // The string is re-encoded as UTF-8 bytes before parsing.
        baos = new ByteArrayInputStream(content.getBytes(encoding));
        org.w3c.dom.Document doc = builder.parse(baos);
        DOMBuilder jDomBuilder = new DOMBuilder();
        Document jdomDoc = jDomBuilder.build(doc);
        return jdomDoc;
      }
      else
      {
        // Yields a document whose root "response" element holds the raw body as CDATA.
        return getResponseText(response.getContent());
      }
    }
    catch (Throwable e)
    {
      GyzrLogger.getLogger(RestController.class).error(CoreMessages.getString(
          "com.talmerel.scanner.comm.RestController.RETRIEV_237"), e);
    }
    finally
    {
      if (baos != null)
      {
        try
        {
          baos.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    return null;
  }

  /**
   * Encapsulates error response as XML document.
   * 
   * @param content error message
   * @return Document xml encapsultatiojn of non ok response
   */
  private static Document getResponseText(String content)
  {
    try
    {
      // Text in CDATA is not parsed, so a non-XML error body cannot make this step fail.
      Element root = new Element("response");
      // Content details
      CDATA cdata = new CDATA(content);

      root.addContent(cdata);
      Document jdomDoc = new Document();
      jdomDoc.setRootElement(root);
      return jdomDoc;
    }
    catch (Throwable e)
    {
      GyzrLogger.getLogger(RestController.class).error(CoreMessages.getString(
          "com.talmerel.scanner.comm.RestController.RETRIEV_237"), e);
    }
    return null;
  }

  /**
   * Sends post request.
   * 
   * @param uriStr relative url from base url
   * @param args post query
   * @param data post data
   * @return rest response
   * @throws IOException
   */
  public RestResponse doPost(String uriStr, Properties args, String data) throws IOException
  {
    GyzrConfig.getInstance().loadConfig();
    checkProxy();

    String argString = "";
    if (args != null && args.size() > 0)
    {
      argString = "?" + toQuery(args);
    }

    String urlStr = serverUrlStr;
    // Unlike doGet, a trailing slash on the base is kept. A base ending in "/" and a path starting
    // with "/" therefore give "//".
    if (!urlStr.endsWith("/") && !uriStr.startsWith("/"))
    {
      urlStr += "/";
    }
    urlStr += uriStr + argString;

    try
    {
      URL url = new URL(urlStr);
      HttpURLConnection con = (HttpURLConnection) url.openConnection();

      if (needToAuthenticateUser())
      {
        GyzrConfig gConfig = GyzrConfig.getInstance();
        String password = gConfig.getProxyUserName() + ":" + gConfig.getProxyPassword();
        String encodedPassword = Codecs.base64Encode(password);
        con.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword);
      }

      con.setRequestMethod("POST");

      con.setDoInput(true);

      con.setDoOutput(true);

      con.setUseCaches(false);
      // The body is compressed by GIUtilities.compress, so it is sent as binary rather than text.
      con.setRequestProperty("Content-Type", "binary/octet-stream");

      con.setConnectTimeout(CONNECTION_TIMEOUT);
      con.setReadTimeout(CONNECTION_TIMEOUT);
      con.connect();

      // Send request
      DataOutputStream out = null;
      try
      {
        out = new DataOutputStream(con.getOutputStream());

        out.write(GIUtilities.compress(data));

        out.flush();

      }
      catch (Throwable e)
      {
        GyzrLogger.getLogger(RestController.class).error(
            CoreMessages.getString("com.talmerel.scanner.comm.RestController.COMMUNI_236")
                + urlStr, e);
        // A failed write returns status -1 with null content instead of null. This lets callers
        // tell a send failure from a connection failure.
        return new RestResponse(-1, null);
      }
      finally
      {
        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (Exception e)
          {
          }
        }
      }
      // Read only after the output is closed, so the full request body has been sent first.
      int status = con.getResponseCode();

      if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED)
      {
        return new RestResponse(status, getContent(con.getErrorStream()));
      }
      else
      {
        return new RestResponse(status, getContent(con.getInputStream()));
      }
    }
    catch (Throwable e)
    {
      GyzrLogger.getLogger(RestController.class).error(
          CoreMessages.getString("com.talmerel.scanner.comm.RestController.COMMUNI_236")
              + urlStr, e);
    }
    return null;
  }

  /**
   * Reads content from stream.
   * 
   * @param in stream
   * @return String content response
   */
  private String getContent(InputStream in)
  {
    StringBuilder buf = new StringBuilder();
    BufferedInputStream bis = null;
    try
    {
      bis = new BufferedInputStream(in);
      // The body is always decoded as UTF-8, whatever charset the server declares.
      InputStreamReader reader = new InputStreamReader(bis, "UTF-8");
      int c;
      while ((c = reader.read()) != -1)
      {
        buf.append((char) c);
      }
    }
    catch (Exception e)
    {
      GyzrLogger.getLogger(RestController.class).error(
          CoreMessages.getString("com.talmerel.scanner.comm.RestController.FAILEDT_238"), e);
    }
    return buf.toString();
  }

  /**
   * Checks to see if config proxy needs to be set.
   */
  private void checkProxy()
  {
    if (!doCheckProxy)
    {
      return;
    }

    GyzrConfig gConfig = GyzrConfig.getInstance();
    String proxyHost = gConfig.getProxyHost();
    String proxyPort = gConfig.getProxyPort();

    if ((proxyHost != null && proxyHost.length() > 0) && (proxyPort != null && proxyPort.length() > 0))
    {
      // These are JVM-wide system properties, so they affect every connection in the process. They
      // are only ever set, never removed, so emptying the settings leaves the last proxy in place.
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", proxyHost);
      System.getProperties().put("proxyPort", proxyPort);
    }
  }

  /**
   * Check to see if user authentication credentials are set.
   * 
   * @return boolean
   */
  private boolean needToAuthenticateUser()
  {
    GyzrConfig gConfig = GyzrConfig.getInstance();
    String user = gConfig.getProxyUserName();
    String pwd = gConfig.getProxyPassword();
    String host = gConfig.getProxyHost();
    String port = gConfig.getProxyPort();

    // All four values must be non-empty. A proxy with no credentials gets no Proxy-Authorization
    // header.
    return ((user != null && user.length() > 0) && (pwd != null && pwd.length() > 0)
        && (host != null && host.length() > 0) && (port != null && port.length() > 0));
  }

  /**
   * Converts properties to a URL query string.
   * 
   * @param args query parameters
   * @return String converted query
   */
  public static String toQuery(Properties args)
  {
    // Pairs are joined with '&', and both names and values go through GIUtilities.encode. Pair
    // order follows Properties enumeration, not insertion order.
    StringBuffer buf = new StringBuffer();
    Enumeration names = args.propertyNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      String value = args.getProperty(name);
      buf.append(GIUtilities.encode(name) + "=" + GIUtilities.encode(value));
      if (names.hasMoreElements())
      {
        buf.append("&");
      }
    }

    return buf.toString();
  }

  /**
   * Converts string to XML document.
   * 
   * @param xmlStr xml string to be translated to document
   * @return Document XML document
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static Document toXml(String xmlStr) throws ParserConfigurationException, SAXException,
      IOException
  {
    // Unlike getResult, parse and configuration errors are thrown to the caller rather than
    // logged.
    final String encoding = "UTF-8";
    ByteArrayInputStream baos = null;
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      baos = new ByteArrayInputStream(xmlStr.getBytes(encoding));
      org.w3c.dom.Document doc = builder.parse(baos);
      DOMBuilder jDomBuilder = new DOMBuilder();
      Document jdomDoc = jDomBuilder.build(doc);
      return jdomDoc;
    }
    finally
    {
      if (baos != null)
      {
        try
        {
          baos.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Dumps contents of element to output.
   * 
   * @param out print stream to write to
   * @param elem Element to be written
   * @param indent number of spaces to shift
   */
  public static void printdoc(PrintStream out, Element elem, int indent)
  {
    // Each nesting level adds two spaces. Element text is printed after the children, without
    // indentation.
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < indent; i++)
    {
      buf.append(' ');
    }
    out.print(buf.toString());
    out.print("<" + elem.getName());
    List<Attribute> attrs = elem.getAttributes();
    for (Attribute attr : attrs)
    {
      out.print(" " + attr.getName() + "='" + attr.getValue() + "'");
    }
    out.println("/>");
    List<Element> children = elem.getChildren();
    for (Element child : children)
    {
      printdoc(out, child, indent + 2);
    }

    String text = elem.getText();
    if (text != null && text.trim().length() > 0)
    {
      out.println(elem.getText());
    }
    out.print(buf.toString());
    out.println("</" + elem.getName() + ">");
  }
}
