/*
 * Builds the HTTP requests used for feedback. buildFeedbackRequest encodes a form body in GBK that
 * always holds feedbackId and productId. userName, title, content and resolution are added only
 * when each is non-blank, and fileName with fileId only when both are non-blank. createGetRequest
 * wraps a URL in a GET request.
 */
package com.netease.ca.transaction;

import com.netease.ca.core.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class FeedbackRequests
{
  public static HttpRequest buildFeedbackRequest(long appId, long serviceId, String userName, String title, String content, String resolution, String zipPath, String fileId)
  {
      HttpRequest request = new HttpRequest("http://feedback.example/ft/commentInner.fb", "POST");
      request.setHeader("Content-Type", "application/x-www-form-urlencoded");
      byte[] body = null;
      StringBuffer form = new StringBuffer();
      try {
          // Every key and value is percent-encoded as GBK bytes; a Chinese title, for example,
          // becomes %XX pairs of its GBK bytes rather than its UTF-8 bytes.
          form.append(URLEncoder.encode("feedbackId", "gbk"));
          form.append("=").append(URLEncoder.encode(String.valueOf(appId), "gbk"));
          form.append("&").append(URLEncoder.encode("productId", "gbk"));
          form.append("=").append(URLEncoder.encode(String.valueOf(serviceId), "gbk"));
          if (userName != null && userName.trim().length() > 0) {
              form.append("&").append(URLEncoder.encode("userName", "gbk"));
              form.append("=").append(URLEncoder.encode(userName, "gbk"));
          }
          if (title != null && title.trim().length() > 0) {
              form.append("&").append(URLEncoder.encode("title", "gbk"));
              form.append("=").append(URLEncoder.encode(title, "gbk"));
          }
          if (content != null && content.trim().length() > 0) {
              form.append("&").append(URLEncoder.encode("content", "gbk"));
              form.append("=").append(URLEncoder.encode(content, "gbk"));
          }
          if (resolution != null && resolution.trim().length() > 0) {
              form.append("&").append(URLEncoder.encode("resolution", "gbk"));
              form.append("=").append(URLEncoder.encode(resolution, "gbk"));
          }
          // fileName carries the zip path as given. The pair is skipped if either part is blank,
          // so a zip path without an upload id sends no file fields.
          if (zipPath != null && zipPath.trim().length() > 0 && fileId != null && fileId.trim().length() > 0) {
              form.append("&").append(URLEncoder.encode("fileName", "gbk"));
              form.append("=").append(URLEncoder.encode(zipPath, "gbk"));
              form.append("&").append(URLEncoder.encode("fileId", "gbk"));
              form.append("=").append(URLEncoder.encode(fileId, "gbk"));
          }
          // The encoded form holds only ASCII characters, which take one byte each in an
          // ASCII-compatible default charset.
          body = form.toString().getBytes();
      } catch (UnsupportedEncodingException e) {
          // When this path is taken, body stays null and setBody receives null.
          e.printStackTrace();
      }
      request.setBody(body);
      return request;
  }

  public static HttpRequest createGetRequest(String url) {
      return new HttpRequest(url, "GET");
  }
}
