/*
 * Fetches a recommended-app list in two HTTP steps driven by the state field. In state 0 it
 * downloads an XML list, saves it as recommend_new.xml and parses it. If the list's version is
 * newer than localVersion, state moves to 1 so the next execute() fetches the resource archive
 * named in the list. In state 1 it saves that archive as icon.zip, unpacks it into the recommend
 * folder, deletes the archive and renames recommend_new.xml over recommend.xml. Outcomes are
 * reported as notifyResult 0 (no update), notifyResult 1 (updated) or notifyError -1015.
 */
package com.netease.ca.transaction;

import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.ContactGroup;
import com.netease.ca.transaction2.AsyncTransaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 获取推荐应用列表
 */
public final class OtherAppTransaction extends AsyncTransaction {

    /**
     * Version the caller already holds; the remote version must be strictly greater to trigger the
     * archive download.
     */
    private int localVersion;
    
    /**
     * 0 while fetching the list and 1 while fetching the archive; execute() and onReply both
     * switch on it.
     */
    private int state;
    
    /**
     * List parsed in step 0; its version and resUrl drive step 1.
     */
    private ContactGroup recommendInfo;
    
    private OtherAppTransaction(TransactionEngine engine) {
        super(engine, 1020);
    }

    public static OtherAppTransaction create(TransactionEngine engine, int localVersion) {
        OtherAppTransaction trans = new OtherAppTransaction(engine);
        trans.localVersion = localVersion;
        trans.state = 0;
        return trans;
    }

    @Override
    public final void execute() {
        switch(this.state) {
            case 0:
                // Step 0 always requests the same fixed list address.
                this.sendRequest(FeedbackRequests
                        .createGetRequest("http://apps.example/beta/mobiletools/software?os=android"));
                break;
            case 1:
                // recommendInfo is assigned by the step-0 reply before state becomes 1, so it is
                // set here.
                this.sendRequest(FeedbackRequests.createGetRequest(this.recommendInfo.resUrl));
                break;
        }
    }

    @Override
    public final short onRequestFailed(int statusCode) {
        Logger.debug("OtherAppTransaction", "response err code = " + statusCode);
        // Any HTTP failure, in either step, ends the transaction with -1015.
        this.notifyError(-1015, getCode(), getSerial());
        return 0;
    }

    @Override
    public final short onReply(Object response) {
        switch(this.state) {
            case 0:
                //xml文件下载完成
                byte[] recommentBody = (byte[]) response;
                try {
                    // The list is written to disk first and parsed from that file.
                    // recommend_new.xml stays there until it is deleted below or renamed in step
                    // 1.
                    String filePath = CaApp.getInstance().getRecommendPath() + "recommend_new.xml";
                    FileOutputStream output = new FileOutputStream(filePath);
                    try {
                        output.write(recommentBody);
                    } finally {
                        output.close();
                    }
                    
                    File file = new File(filePath);
                    // The list comes over plain HTTP: no external entity of it is read.
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    SAXParser parser = factory.newSAXParser();
                    AppListXmlHandler appHandler = new AppListXmlHandler();
                    parser.parse(file, appHandler);

                    this.recommendInfo = appHandler.getResult();
                    // For example, localVersion 3 with list version 4 starts the download.
                    // Versions 3 and 3 delete the new file and report 0, with nothing else
                    // changed.
                    if (this.recommendInfo.version > this.localVersion) {
                        //启动下载文件
                        this.state = 1;
                        // This is the only non-zero return, and it happens only after state
                        // becomes 1.
                        return 1;
                    } else {
                        //通知下载完成
                        file.delete();
                        this.notifyResult(getCode(), getSerial(), 0);
                        return 0;
                    }
                } catch (Exception e) {
                    // A write or parse error falls through to the notifyError at the end of
                    // onReply.
                    Logger.error("OtherAppTransaction", "process xml err = " + e.getMessage());
                }
                break;
            case 1:
                //文件压缩包下载完成
                byte[] recommentRes = (byte[]) response;
                ZipInputStream zin = null;
                FileOutputStream output = null;
                try {
                    String zipFilePath = CaApp.getInstance().getRecommendPath() + "icon.zip";
                    FileOutputStream fout = new FileOutputStream(zipFilePath, false);
                    try {
                        fout.write(recommentRes);
                    } finally {
                        fout.close();
                    }

                    byte[] buffer = new byte[4096];

                    //开始解压文件
                    zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
                    ZipEntry zipEntry = null;
                    // Entries are extracted one at a time into the recommend folder, through a
                    // 4096-byte buffer reused for each entry.
                    while((zipEntry = zin.getNextEntry()) != null) {
                        //解压文件
                        String recommendPath = CaApp.getInstance().getRecommendPath();
                        File desFile = new File(recommendPath + zipEntry.getName());
                        // Directory entries are skipped; the folders a file needs are made from
                        // that file's parent instead.
                        if (zipEntry.isDirectory()) {
                            zin.closeEntry();
                            continue;
                        }
                        // Entries whose resolved path lies outside the recommend folder are logged
                        // and not written.
                        if (!isInsideFolder(recommendPath, desFile)) {
                            Logger.error("OtherAppTransaction", "skip zip entry = " + zipEntry.getName());
                            zin.closeEntry();
                            continue;
                        }
                        
                        File parent = desFile.getParentFile();
                        if (!parent.exists())
                            parent.mkdirs();
                        
                        // Held in the outer variable so the catch block can close a partly written
                        // entry.
                        output = new FileOutputStream(desFile);
                        int read = 0;
                        while((read = zin.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                        output.close();
                        
                        zin.closeEntry();
                    }
                    
                    zin.close();
                    
                    //删除不必要的文件
                    File file = new File(CaApp.getInstance().getRecommendPath() + "icon.zip");
                    if (file.exists())
                        file.delete();
                    
                    // The old list is removed only after every entry has been extracted, and then
                    // the new list takes its name.
                    file = new File(CaApp.getInstance().getRecommendPath() + "recommend.xml");
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(CaApp.getInstance().getRecommendPath() + "recommend_new.xml");
                    file.renameTo(new File(CaApp.getInstance().getRecommendPath() + "recommend.xml"));
                    
                    //通知文件下载完成
                    this.notifyResult(getCode(), getSerial(), 1);
                    return 0;
                    
                } catch (Exception e) {
                    Logger.error("OtherAppTransaction", "process res err = " + e.getMessage());
                    // Cleanup closes any open streams and deletes the archive and the new list. An
                    // exception during download or extraction therefore leaves the old
                    // recommend.xml in place.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (zin != null) {
                            zin.close();
                        }
                        
                        File file = new File(CaApp.getInstance().getRecommendPath() + "icon.zip");
                        file.delete();
                        
                        file = new File(CaApp.getInstance().getRecommendPath() + "recommend_new.xml");
                        file.delete();
                    } catch (Exception closeErr) {
                        Logger.error("OtherAppTransaction", "colse zipin err = " + closeErr.getMessage());
                    }
                }
                break;
        }
        
        // Reached after a caught exception in either step, or for a state other than 0 or 1.
        this.notifyError(-1015, getCode(), getSerial());
        return 0;    
    }

    private static boolean isInsideFolder(String folderPath, File target) throws IOException {
        // The folder is canonicalized and given a trailing separator so a sibling such as
        // /data/recX does not pass as inside /data/rec. The target's canonical path resolves any
        // ".." in the entry name before the prefix test, so an entry like ../x.png fails it.
        String base = new File(folderPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }
    
}
