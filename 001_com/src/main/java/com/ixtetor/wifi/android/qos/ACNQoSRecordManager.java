/*
 * Stores quality-of-service records as encrypted files and uploads them in batches. Login and
 * logoff records arrive through addQoSRecord and are written to separate folders under the app's
 * files directory. A request session collects ACNRequest entries between beginSession and
 * endSession, and it is written to the error-flow folder only if it ends by timeout.
 * startUploadQos counts the files across all three folders and, once the configured threshold is
 * reached, runs upload on a background thread. That thread posts each file to its folder's URL and
 * deletes the file once the server answers with status code 0.
 */
package com.ixtetor.wifi.android.qos;

import android.text.TextUtils;

import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.FileHelper;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ACNQoSRecordManager {

    private static final String TAG = ACNQoSRecordManager.class.getSimpleName();
    /**
     * Minimum number of stored files across all three folders before an upload runs; 0 turns
     * uploading off entirely. The constructor replaces this default with the configured value.
     */
    private int mQosThreshold = 1;
    
    /**
     * Sent as the v query parameter of the login and logoff upload URLs; the error-flow URL uses
     * ERROR_FLOW_QOS_VERSION instead.
     */
    private static final String QOS_VERSION = "3";
    private static int RECORD_NUM = 30;
    private static int ERROR_FLOW_QOS_VERSION = 1;
    private static String SEND_SUFFIX = "\r\n";

    /**
     * Key and IV from the config database, used both to encrypt stored records and to decrypt
     * server replies, so both directions depend on the same pair.
     */
    private String mDESedeKey;
    private String mDESedeIv;

    private static ACNQoSRecordManager instance;
    
    private String mLoginQosUploadUrl;
    private String mLogoffQosUploadUrl;
    private String mErrorFlowUploadUrl;
    
    private File mLoginQosFolder;
    private File mLogoffQosFolder;
    private File mErrorQosFolder;
    
    /**
     * Background upload thread; startUploadQos checks it so a second upload is not started while
     * one is alive, and the thread clears it when done.
     */
    private Thread mQosThread;
    
    public ACNQoSRecordManager()
    {
        ACNConfigDb configDb = ACNConfigDb.getInstance();
        mQosThreshold = ACNConfigDb.getInstance().getQosUploadThreshold();
        mDESedeKey = configDb.generateDESedeKeyForQos();
        mDESedeIv = configDb.generateDESedeIvForQos();
        
        // Both upload URLs, and the error-flow URL when present, carry this value as the c query
        // parameter.
        int cid = Integer.parseInt(configDb.getValueForKey("CustomerID"));
        
        //init folders
        File dir = IxtetorWifiRoaming.sharedInstance().getContext().getFilesDir();
        mLoginQosFolder = new File(dir, "qos/login/");
        mLoginQosFolder.mkdirs();
        mLogoffQosFolder = new File(dir, "qos/logoff/");
        mLogoffQosFolder.mkdirs();
        mErrorQosFolder = new File(dir, "qos/errorFlow/");
        mErrorQosFolder.mkdirs();
        
        //init upload url
        
        mLoginQosUploadUrl = new StringBuilder(String.valueOf(ACNAppProfile.getQoSLoginURL())).append("?v=").append(QOS_VERSION).append("&c=").append(cid).toString();
        mLogoffQosUploadUrl = new StringBuilder(String.valueOf(ACNAppProfile.getQoSLogoffURL())).append("?v=").append(QOS_VERSION).append("&c=").append(cid).toString();
        
        // The error-flow URL comes from the config database and is built only when a non-empty
        // value is configured; otherwise the field stays null.
        String errorFlowURL = configDb.getValueForKey("QoSErrorFlowURL");
        if (!TextUtils.isEmpty(errorFlowURL)) {
            String paramers = "?v=" + ERROR_FLOW_QOS_VERSION + "&c=" + cid;
            mErrorFlowUploadUrl = new StringBuilder(String.valueOf(errorFlowURL)).append(paramers).toString();
        }
    } 
      
    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ACNQoSRecordManager getInstance()
    {
        if(instance == null)    
        {
            synchronized (ACNQoSRecordManager.class) 
            {
                if(instance == null) 
                    instance = new ACNQoSRecordManager();
            }
        }
        return instance;
    }
    
    /**
     * Current request session, or null when none is open; addRequest and endSession only act on it
     * while it is set.
     */
    public ACNRequestSession m_ACNRequestSession;
    
    public boolean isSessionValid()
    {
        return (m_ACNRequestSession != null);
    }
    
    /**
     * A null or empty id leaves any current session in place. A valid id replaces it, discarding
     * the requests gathered so far without saving them.
     */
    public void beginSession(String sessionID){
        ACNLog.d(TAG, "beginSession " + sessionID);
        if(!TextUtils.isEmpty(sessionID)){
            m_ACNRequestSession = new ACNRequestSession();
            m_ACNRequestSession.setSessionid(sessionID);
            m_ACNRequestSession.setTimestamp(ACNUtility.getCurrentTime());
        }
    }
    
    /**
     * Only a timed-out session is persisted, as JSON in the error-flow folder in a file named by
     * its session id. In every case the session is cleared afterwards.
     */
    public void endSession(boolean isTimeout) {
        ACNLog.d(TAG, "endSession");

        //save the json string to file
        if (m_ACNRequestSession != null && isTimeout) {
            saveQosInfo(m_ACNRequestSession.toJSONObject().toString(), m_ACNRequestSession.getSessionid(), mErrorQosFolder);
        }

        m_ACNRequestSession = null;
    }
    
    /**
     * Returns false and drops the request when no session is open.
     */
    public boolean addRequest(ACNRequest request)
    {
        boolean ret = false;
        
        if(m_ACNRequestSession != null){
            m_ACNRequestSession.addRequest(request);
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Dispatches on the runtime type so each kind is saved to its own folder; any other ACNQoSInfo
     * subtype is ignored.
     */
    public void addQoSRecord(ACNQoSInfo qosInfo)
    {
        if (qosInfo instanceof ACNLoginQoSInfo) {
            updateQoSRecord((ACNLoginQoSInfo) qosInfo);
        } else if (qosInfo instanceof ACNLogoffQoSInfo) {
            updateQoSRecord((ACNLogoffQoSInfo) qosInfo);
        }
    }

    /**
     * Counts every entry in the three folders. listFiles returns null when a folder cannot be
     * listed, and that folder then counts as zero.
     */
    private int getQoSRecordCount() {
        File[] files1 = mLoginQosFolder.listFiles();
        File[] files2 = mLogoffQosFolder.listFiles();
        File[] files3 = mErrorQosFolder.listFiles();
        
        int count = 0;
        if (files1 != null) {
            count += files1.length;
        }
        
        if (files2 != null) {
            count += files2.length;
        }

        if (files3 != null) {
            count += files3.length;
        }
        
        return count;
    }

    /**
     * Example: with a threshold of 5 and 3 login, 1 logoff and 1 error file, the count is 5 and a
     * thread starts. With 4 files nothing happens until a later call.
     */
    public void startUploadQos() {
        if (mQosThreshold == 0)
            return;
        
        if (mQosThread != null && mQosThread.isAlive())
            return;

        int count = getQoSRecordCount();
        if (count >= mQosThreshold) {
            mQosThread = new Thread(new Runnable() {
                public void run() {
                    upload();
                    // Cleared after upload so a later startUploadQos can start a fresh thread.
                    mQosThread = null;
                }
            });

            // Runs just below normal priority so uploading competes less with other work.
            mQosThread.setPriority(Thread.NORM_PRIORITY - 1);
            mQosThread.start();
        }
    }
    
    /**
     * Repeats the threshold check because it is public and can be called directly. Folders are
     * uploaded in the order login, logoff, error flow. An exception from one folder stops the
     * remaining folders, and their files stay on disk for the next call.
     */
    public void upload() {
        if (mQosThreshold == 0) {
            ACNLog.d(TAG, "Qos disabled");
            return;
        }
        
        int count = getQoSRecordCount();
        if (count < mQosThreshold) {
            ACNLog.d(TAG, "No enough Qos record to upload");
            return;
        }
            
        try {
            ACNLog.i(TAG, "uploadQoS");
            
            uploadQosRecords(mLoginQosFolder, mLoginQosUploadUrl);
            uploadQosRecords(mLogoffQosFolder, mLogoffQosUploadUrl);
            uploadQosRecords(mErrorQosFolder, mErrorFlowUploadUrl);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        }
    }

    public boolean updateQoSRecord(ACNLoginQoSInfo qosInfo)
    {
        return saveQosInfo(qosInfo.toQosString(), qosInfo.getSessionID(), mLoginQosFolder);
    }
    
    public boolean updateQoSRecord(ACNLogoffQoSInfo qosInfo)
    {
        return saveQosInfo(qosInfo.toQosString(), qosInfo.getSessionID(), mLogoffQosFolder);
    }
    
    /**
     * Returns 3DES-encrypted Base64 text using the shared key and IV, or null for empty input.
     */
    public String encrypt(String s) {
        if (!TextUtils.isEmpty(s)) {
            String encrypted = ACNUtility.encryptUse3DESBase64(s, mDESedeKey, mDESedeIv);
            return encrypted;
        }
        
        return null;
    }
    
    /**
     * Writes the encrypted text to a file named after the session id in the given folder, so
     * records of the same kind for the same session share one path. Returns true only if the copy
     * reports a positive byte count; an IOException is logged and yields false.
     */
    private boolean saveQosInfo(String s, String sessionId, File folder) {
        InputStream input = null;
        boolean ret = false;
        
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(sessionId) && folder != null) {
            try {
                input = IOUtils.toInputStream(encrypt(s), "UTF-8");
                File file = new File(folder, sessionId);
                
                if (FileHelper.copy(input, file) > 0) {
                    ret = true;
                }
            } catch (IOException e) {
                ACNLog.e(TAG, e);
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        
        return ret;
    }

    /**
     * Each file is read whole and posted as it is, since it already holds encrypted text. A file
     * is deleted only when the post reports success, so failed records remain for a later upload.
     * A file that cannot be opened is logged and skipped.
     */
    private void uploadQosRecords(File folder, String url) throws IOException {
        
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                InputStream input = null;
                try {
                    input = new FileInputStream(file);
                    String s = IOUtils.toString(input);
                    if(postQoSData(url, s)){
                        file.delete();
                    }
                } catch (FileNotFoundException e) {
                    ACNLog.e(TAG, e);
                } finally {
                    IOUtils.closeQuietly(input);
                }
            }
        }
    }
    
  //you need to do this in a separate thread !
    private  boolean postQoSData(String url, final String str) throws IOException
    {
        // Becomes true only when the decrypted reply parses to status code 0. Network IOExceptions
        // propagate to the caller after the client is shut down.
        boolean ret = false;
        
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 7000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 8000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        
        // A new client is created for each post, and its connection manager is shut down in the
        // finally block so connections do not outlive the call.
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost postMethod = new HttpPost(url);
        try {
            //stream the entity
            ContentProducer cp = new ContentProducer() {
                // Streams the body as UTF-8 when the request is sent; the writer is flushed but
                // the underlying stream is left for the client to manage.
                public void writeTo(OutputStream os) throws IOException {
                    Writer writer = new OutputStreamWriter(os, "UTF-8");
                    writer.write(str);
                    writer.flush();
                }
            };

            postMethod.setEntity(new EntityTemplate(cp));
            HttpResponse response = client.execute(postMethod);
            
            if (response == null) {
                return false;
            }
            
            HttpEntity entity = response.getEntity();
            // The reply is expected to be encrypted with the same key and IV as the stored
            // records.
            String result = ACNUtility.decrypteUseBase643DES(EntityUtils.toString(entity), mDESedeKey, mDESedeIv);
            ACNLog.d(TAG, "upload qos result:" + result);
            if (TextUtils.isEmpty(result)) {
                ACNLog.d(TAG, "empty response");
                return false;
            }

            // Expects exactly one colon, with the status before it. Example: 0:ok gives [0, ok]
            // and success, and 1:fail gives status 1 and false. 0:a:b has three parts and 0: has
            // one, since split drops trailing empty strings, so both fail.
            String[] resultArray = result.split(":");
            if (resultArray == null || resultArray.length != 2) {
                return false;
            }

            int statusCode = Integer.valueOf(resultArray[0]);

            if (statusCode == 0) {
                ret = true;
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        
        return ret;
    }    
}
