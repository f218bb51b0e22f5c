package com.talmerel.scanner.comm;

import java.net.HttpURLConnection;

/**
 * Status and content of a response from the Gyzr server
 * 
 */
public class RestResponse
{
  /** http status, or -1 when no response was received */
  private final int status;

  /** response body; may be null */
  private final String content;

  public RestResponse(int status, String content)
  {
    this.status = status;
    this.content = content;
  }

  public int getStatus()
  {
    return status;
  }

  public String getContent()
  {
    return content;
  }

  /**
   * @return whether the server accepted the request (http 200 or 201)
   */
  public boolean isOK()
  {
    return status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED;
  }
}
