/*
 * Submits user feedback in up to two HTTP steps, tracked by stage. When a zip path is given, stage
 * 0 zips the logs there and uploads the file. A JSON reply with success true stores the returned
 * fileId, moves to stage 1 and makes onReply return 1. Stage 1 posts the feedback form, including
 * the file fields once fileId is set, and a reply body of exactly true reports success. Every
 * failure along the way reports -1014.
 */
package com.netease.ca.transaction;

import com.netease.ca.log.Logger;
import com.netease.ca.core.http.HttpRequest;
import com.netease.ca.transaction2.ResultTransaction;
import com.netease.ca.transaction2.TransactionEngine;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackSubmitTransaction extends ResultTransaction
{
  private String filePath;
  private String fileId;
  private String zipPath;
  private String userName;
  private String title;
  private String content;
  private String resolution;
  private long appId;
  private long serviceId;
  private int stage;
  
  private FeedbackSubmitTransaction(TransactionEngine queue)
  {
      super(queue, 1019);
  }
  
  public final static FeedbackSubmitTransaction create(TransactionEngine queue, String userName, String title, String content, String resolution, String zipPath)
  {
      FeedbackSubmitTransaction tx = new FeedbackSubmitTransaction(queue);
      // Fixed values sent as feedbackId and productId in the form.
      tx.appId = 16028;
      tx.serviceId = 12002;
      tx.userName = userName;
      tx.title = title;
      tx.content = content;
      tx.resolution = resolution;
      tx.zipPath = zipPath;
      // A null or blank zip path skips the upload; for example, a path of two spaces starts at
      // stage 1 with no file fields.
      if (tx.zipPath == null || tx.zipPath.trim().length() == 0) {
          tx.stage = 1;
      }
      else {
          tx.stage = 0;
      }

      return tx;
  }
  
  @Override
  public final void execute()
  {
      switch (stage) {
      case 0: // 日志打包的过程
          boolean zipped = Logger.zipLogs(zipPath);
          Logger.debug(getClass().getName(), "zipResult: " + zipped);
          if (zipped) {
              // The uploaded file is the one Logger returns for the zip path, not zipPath itself.
              filePath = Logger.getLogFile(zipPath).getPath();
              Logger.debug(getClass().getName(), "mFilePath: " + filePath);
              HttpRequest request = new HttpRequest("http://feedback.example/ft/file.fb?op=up", "POST");
              request.setFilePath(filePath);
              sendRequest(request);
          }
          else {
              // When zipping fails the listener is told of the failure and the transaction is
              // removed.
              notifyError(-1014, getCode(), getSerial());
              getEngine().removeTransaction(this);
          }
          break;
      case 1: // 反馈主流程的过程
          // fileId is null unless an upload succeeded, and with a null fileId buildFeedbackRequest
          // leaves out the file fields.
          sendRequest(FeedbackRequests.buildFeedbackRequest(this.appId, this.serviceId, this.userName, this.title, this.content, this.resolution, this.zipPath, this.fileId));
          break;
      default:
          break;
      }
  }

  @Override
  public final short onRequestFailed(int errorId)
  {
      Logger.debug(getClass().getName(), "error");
      notifyError(-1014, getCode(), getSerial());
      return 0;
  }
  
  @Override
  public final short onReply(Object result)
  {
      Logger.debug(getClass().getName(), "success");
      byte[] data = (byte[])result;
      String str = null;
      try {
          // Reply bytes are decoded as GBK, the same charset used for the form.
          str = new String(data, "gbk");
          Logger.debug(getClass().getName(), "content: " + str);
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          notifyError(-1014, getCode(), getSerial());
          return 0;
      }
      switch (stage) {
      case 0: // 上传日志返回的结果判断，如果返回成功，继续反馈请求过程
          JSONObject json = null;
          try {
              json = new JSONObject(str);
          } catch (JSONException e) {
              e.printStackTrace();
              notifyError(-1014, getCode(), getSerial());
              return 0;
          }
          // optBoolean yields false when success is missing, so such a reply counts as a failed
          // upload.
          boolean success = json.optBoolean("success");
          if (success) {
              this.fileId = json.optString("fileId");
              stage = 1;
              // Only this path returns 1. Every other outcome returns 0, after notifying the
              // listener where there is something to report.
              return 1;
          }
          else {
              notifyError(-1014, getCode(), getSerial());
              return 0;
          }
      case 1: // 反馈成功
          // The comparison is exact, so a body with surrounding whitespace or a trailing newline
          // counts as a failure.
          if (str.equals("true")) {
              notifyResult(getCode(), getSerial(), null);
              break;
          }
          else {
              notifyError(-1014, getCode(), getSerial());
              break;
          }
      default:
          break;
      }
      
      return 0;
  }

}
