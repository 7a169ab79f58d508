package com.netease.ca.transaction;

import com.netease.ca.core.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the form-encoded body for the feedback service using GBK encoding.
 */
public final class FeedbackRequests
{
  public static HttpRequest buildFeedbackRequest(long appId, long serviceId, String userName, String title, String content, String resolution, String zipPath, String fileId)
  {
      HttpRequest minihttprequest = new HttpRequest("http://feedback.example/ft/commentInner.fb", "POST");
      minihttprequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
      byte abyte0[] = null;
      StringBuffer stringbuffer = new StringBuffer();
      try {
          stringbuffer.append(URLEncoder.encode("feedbackId", "gbk"));
          stringbuffer.append("=").append(URLEncoder.encode(String.valueOf(appId), "gbk"));
          stringbuffer.append("&").append(URLEncoder.encode("productId", "gbk"));
          stringbuffer.append("=").append(URLEncoder.encode(String.valueOf(serviceId), "gbk"));
          // Blank or null optional fields are left out entirely rather than sent empty.
          if (userName != null && userName.trim().length() > 0) {
              stringbuffer.append("&").append(URLEncoder.encode("userName", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(userName, "gbk"));
          }
          if (title != null && title.trim().length() > 0) {
              stringbuffer.append("&").append(URLEncoder.encode("title", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(title, "gbk"));
          }
          if (content != null && content.trim().length() > 0) {
              stringbuffer.append("&").append(URLEncoder.encode("content", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(content, "gbk"));
          }
          if (resolution != null && resolution.trim().length() > 0) {
              stringbuffer.append("&").append(URLEncoder.encode("resolution", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(resolution, "gbk"));
          }
          // The file fields are sent only when both zipPath and fileId are present, which is after
          // a log upload has succeeded.
          if (zipPath != null && zipPath.trim().length() > 0 && fileId != null && fileId.trim().length() > 0) {
              stringbuffer.append("&").append(URLEncoder.encode("fileName", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(zipPath, "gbk"));
              stringbuffer.append("&").append(URLEncoder.encode("fileId", "gbk"));
              stringbuffer.append("=").append(URLEncoder.encode(fileId, "gbk"));
          }
          // Encoded output is ASCII, so the platform default charset yields the same bytes.
          abyte0 = stringbuffer.toString().getBytes();
      } catch (UnsupportedEncodingException unsupportedencodingexception) {
          unsupportedencodingexception.printStackTrace();
      }
      // If encoding throws, the body is null and the request is still returned.
      minihttprequest.setBody(abyte0);
      return minihttprequest;
  }

  public static HttpRequest createGetRequest(String url) {
      return new HttpRequest(url, "GET");
  }
}
