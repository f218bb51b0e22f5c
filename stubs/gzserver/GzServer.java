/*
 * GzServer: a stand-in for the rules server ("gzserver") that the scanner logs in to. It is not that server;
 * it is a sign-in stand-in for local runs and tests. It answers every user as a demo user, never grants the
 * command-line right (cmdline), whatever its data says, and gives out no licence key and no agreement date.
 *
 * Start:  java stubs/gzserver/GzServer.java PORT DATA_DIR   (PORT 0 takes a free port)
 * It listens on 127.0.0.1 and prints its base URL, http://127.0.0.1:PORT/gzserver, which is the scanner's
 * server_url setting. It answers the calls of the scanner's RestController from DATA_DIR:
 *   users.xml                  <user username email password/>: the users and their passwords
 *   languages.xml              the programming languages (GET /languages/list)
 *   resources.xml              the resource file types (GET /resources/list)
 *   inspectors.xml             the inspector groups (GET /inspectors/list)
 *   rulesets/*.xml             one ruleset each; a user gets the shared ones and those the user owns
 *   images/                    the report images (GET /scanner/images/NAME)
 *   histories/                 written: each scan history posted to /scanhistories/save60
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GzServer
{
  private static final String BASE = "/gzserver";

  private final File dataDir;

  private GzServer(File dataDir)
  {
    this.dataDir = dataDir;
  }

  public static void main(String[] args) throws Exception
  {
    GzServer gz = new GzServer(new File(args[1]));
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext(BASE + "/user/getuser61", gz::getUser);
    server.createContext(BASE + "/rulesets/getdatabyowner", gz::getRuleset);
    server.createContext(BASE + "/languages/list", ex -> gz.send(ex, 200, gz.read("languages.xml"), false));
    server.createContext(BASE + "/resources/list", ex -> gz.send(ex, 200, gz.read("resources.xml"), false));
    server.createContext(BASE + "/inspectors/list", ex -> gz.send(ex, 200, gz.read("inspectors.xml"), false));
    server.createContext(BASE + "/scanhistories/save60", gz::saveHistory);
    server.createContext(BASE + "/scanner/images/", gz::getImage);
    server.start();
    System.out.println("GzServer listening on http://127.0.0.1:" + server.getAddress().getPort() + BASE);
  }

  /** The user and the summaries of the rulesets that user may use. */
  private void getUser(HttpExchange ex) throws IOException
  {
    Element user = login(ex);
    if (user == null)
    {
      return;
    }
    Document doc = newDocument();
    Element root = doc.createElement("user");
    root.setAttribute("email", URLEncoder.encode(user.getAttribute("email"), StandardCharsets.UTF_8));
    root.setAttribute("demo", "true");
    Element list = doc.createElement("rulesets");
    for (Element ruleset : rulesets(user))
    {
      Element summary = (Element) doc.importNode(ruleset, false);
      summary.appendChild(doc.importNode(ruleset.getElementsByTagName("fileExtensions").item(0), true));
      list.appendChild(summary);
    }
    root.appendChild(list);
    doc.appendChild(root);
    send(ex, 200, toBytes(doc), false);
  }

  /** The full data of the ruleset named by rulesetname and rulesetowner, gzip-compressed. */
  private void getRuleset(HttpExchange ex) throws IOException
  {
    Element user = login(ex);
    if (user == null)
    {
      return;
    }
    Map<String, String> query = query(ex);
    for (Element ruleset : rulesets(user))
    {
      if (decode(ruleset.getAttribute("name")).equals(query.get("rulesetname"))
          && decode(ruleset.getAttribute("owner")).equalsIgnoreCase(query.get("rulesetowner")))
      {
        send(ex, 200, toBytes(ruleset.getOwnerDocument()), true);
        return;
      }
    }
    send(ex, 404, "no such ruleset".getBytes(StandardCharsets.US_ASCII), false);
  }

  /** Keeps the posted (gzip-compressed) scan history in histories/. */
  private void saveHistory(HttpExchange ex) throws IOException
  {
    if (login(ex) == null)
    {
      return;
    }
    File dir = new File(dataDir, "histories");
    dir.mkdirs();
    try (GZIPInputStream in = new GZIPInputStream(ex.getRequestBody()))
    {
      Files.write(File.createTempFile("history-", ".xml", dir).toPath(), in.readAllBytes());
    }
    send(ex, 200, "<response/>".getBytes(StandardCharsets.US_ASCII), false);
  }

  private void getImage(HttpExchange ex) throws IOException
  {
    File image = new File(new File(dataDir, "images"), new File(ex.getRequestURI().getPath()).getName());
    if (image.isFile())
    {
      send(ex, 200, Files.readAllBytes(image.toPath()), false);
    }
    else
    {
      send(ex, 404, "no such image".getBytes(StandardCharsets.US_ASCII), false);
    }
  }

  /**
   * Finds the user named by the username parameter (login name or e-mail) and checks the password
   * parameter, which the client encrypted. Answers 400 (unknown user) or 401 (wrong password) and
   * returns null when the check fails.
   */
  private Element login(HttpExchange ex) throws IOException
  {
    Map<String, String> query = query(ex);
    String name = query.get("username");
    NodeList users = parse(new File(dataDir, "users.xml")).getElementsByTagName("user");
    for (int i = 0; i < users.getLength(); i++)
    {
      Element user = (Element) users.item(i);
      if (user.getAttribute("username").equalsIgnoreCase(name) || user.getAttribute("email").equalsIgnoreCase(name))
      {
        if (user.getAttribute("password").equals(decrypt(query.get("password"))))
        {
          return user;
        }
        send(ex, 401, "wrong password".getBytes(StandardCharsets.US_ASCII), false);
        return null;
      }
    }
    send(ex, 400, "unknown user".getBytes(StandardCharsets.US_ASCII), false);
    return null;
  }

  /** The rulesets in rulesets/ that are shared or that the user owns (root elements). */
  private List<Element> rulesets(Element user) throws IOException
  {
    List<Element> list = new ArrayList<>();
    File[] files = new File(dataDir, "rulesets").listFiles((dir, name) -> name.endsWith(".xml"));
    Arrays.sort(files);
    for (File file : files)
    {
      Element ruleset = parse(file).getDocumentElement();
      if (Boolean.parseBoolean(ruleset.getAttribute("shared"))
          || decode(ruleset.getAttribute("owner")).equalsIgnoreCase(user.getAttribute("email")))
      {
        list.add(ruleset);
      }
    }
    return list;
  }

  /** Reverses GIUtilities.encrypt (AES with the client's fixed key, Base64); null for what it did not make. */
  private static String decrypt(String value)
  {
    try
    {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("talmerel.gyzr.k1".getBytes(StandardCharsets.US_ASCII), "AES"));
      return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static Map<String, String> query(HttpExchange ex)
  {
    Map<String, String> query = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null)
    {
      for (String pair : raw.split("&"))
      {
        int idx = pair.indexOf('=');
        if (idx > 0)
        {
          query.put(decode(pair.substring(0, idx)), decode(pair.substring(idx + 1)));
        }
      }
    }
    return query;
  }

  private static String decode(String value)
  {
    return URLDecoder.decode(value, StandardCharsets.UTF_8);
  }

  private byte[] read(String name) throws IOException
  {
    return Files.readAllBytes(new File(dataDir, name).toPath());
  }

  private static Document parse(File file) throws IOException
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }
    catch (Exception e)
    {
      throw new IOException(file + ": " + e.getMessage(), e);
    }
  }

  private static Document newDocument() throws IOException
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
  }

  /** ASCII XML (other characters as character references): the client reads plain answers byte by byte. */
  private static byte[] toBytes(Document doc) throws IOException
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(doc), new StreamResult(out));
      return out.toByteArray();
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
  }

  private void send(HttpExchange ex, int status, byte[] body, boolean compress) throws IOException
  {
    if (compress)
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(bytes))
      {
        gzip.write(body);
      }
      body = bytes.toByteArray();
    }
    ex.getResponseHeaders().set("Content-Type", compress ? "application/gzip" : "text/xml");
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(body);
    }
  }
}
