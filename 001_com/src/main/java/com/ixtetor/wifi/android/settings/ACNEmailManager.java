/*
 * Builds send intents for invitation mails and for mailing the library's log file. In sendLog,
 * when external storage is mounted, the log is copied to the log directory under a timestamped
 * name, that copy is zipped into log.zip, and the archive is attached. Otherwise the raw log text
 * becomes the mail body. The state field carries the storage state from the build step to the send
 * step. getInstance lazily creates one shared instance, which holds the config database handle
 * used for the customer name.
 */
package com.ixtetor.wifi.android.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ACNEmailManager{
    /**
     * Stays null until the first getInstance call creates the shared instance.
     */
    static ACNEmailManager instance = null;
    /**
     * Set by sendLog from the external storage state and read again later in the same call to
     * choose between an attachment and an inline body. It stays empty until sendLog runs with a
     * non-null log path.
     */
    String state = "";
	/**
	 * 1024 * 1024 = 1,048,576 bytes, used as the chunk size for copying and zipping and as the
	 * stream buffer size.
	 */
	private static final int BUFF_SIZE = 1024 * 1024;
    private static final String TAG = "ACNEmailManager";
	private ACNConfigDb configDb = ACNConfigDb.getInstance();

	/**
	 * Checks for null, then checks again inside the class lock, so only the first caller to reach
	 * the lock constructs the instance.
	 */
	public static ACNEmailManager getInstance(){
		if (instance == null) {
            synchronized (ACNEmailManager.class) {
                if (instance == null) {
                    synchronized (ACNEmailManager.class) {
                    	instance = new ACNEmailManager();
                    }
                }
            }
        }
		return instance;
	}
	
	Context mContext = IxtetorWifiApplication.getContext();
	
	/**
	 * The MIME type depends on the attachment's name. A name ending in ".gz" gets
	 * application/x-gzip, and anything else, such as "log.zip", gets application/octet-stream.
	 * FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an Activity.
	 */
	public void sendEmail(Context context,String[] emailReciepents,String emailSubject,String emailBody,File attachement, String title){
		Intent textEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailReciepents);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT,emailBody);
		textEmailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(attachement));
		if(attachement.getName().endsWith(".gz")){
			textEmailIntent.setType("application/x-gzip");
		}else{
			textEmailIntent.setType("application/octet-stream");
		}
		textEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(textEmailIntent, title));
  }
  
  /**
   * This variant sends no attachment. The message/rfc822 type marks the content as an email
   * message for the chooser.
   */
  public void sendEmail(Context context,String[] emailReciepents,String emailSubject,String emailBody, String title){
		Intent textEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailReciepents);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject);
		textEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT,emailBody);
		textEmailIntent.setType("message/rfc822");
		textEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(textEmailIntent, title));
}
	
	public void sendInvitation(Context context){
		// A single empty recipient leaves the address for the user to fill in within the mail app.
		String[] emailReciepents = {""};
		String emailSubject = context.getString(R.string.settings_invitation);
		String emailBody = context.getString(R.string.settings_invitation_content);
		String title = context.getString(R.string.settings_recommend_share);
		sendEmail(context,emailReciepents,emailSubject,emailBody,title);
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. It then closes both streams and
	 * decodes the bytes with the platform default charset.
	 */
	public String read(final InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        for (int count = -1; (count = in.read(buffer)) != -1;) {
            out.write(buffer, 0, count);
        }
        final byte[] data = out.toByteArray();
        out.close();
        in.close();
        return new String(data);
      }
	
	/**
	 * The CustomerName entry from the config database is used both in the log file name and in the
	 * mail subject.
	 */
	public String getCustomerName(){
		return configDb.getValueForKey("CustomerName");		
	}	
	
  public void sendLog(Context context){
        File attachement = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zipout = null;
        String content = null;
        Date nowDate = new Date();
        // The timestamp is 15 characters, eight date digits, an underscore and six time digits. It
        // is shared by the file name and the subject so the two match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String nowDateStr = sdf.format(nowDate);
        String logFile = IxtetorWifiRoaming.sharedInstance().getLogFile();

        // Without a log path from the library, nothing is built or sent and only a debug line is
        // written.
        if(logFile == null){
            ACNLog.d(TAG, "Can not get log file from library");
		}else{
			try{
				File srcFile = new File(logFile);// Log file generated by the library
				String dstDir = ACNStorageManager.getInstance().getLogDir().getAbsolutePath();
		        File destDir = new File(dstDir);
		        // The log directory is created on demand so that the copy and the archive have
		        // somewhere to go.
		        if(!destDir.exists())
		        {
		            destDir.mkdirs();
		        }

		        String customerName = getCustomerName();
		        
		        // The copy's name is dstDir + "/Android_" + customerName + "_" + timestamp +
		        // ".log".
		        File destFile = new File(new StringBuilder(dstDir).append("/").append("Android_").append(customerName).append("_").append(nowDateStr).append(".log").toString());

				// This value is kept on the field because the send step further down branches on
				// it again.
				state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// Copying first means the archive is made from a snapshot in the log
					// directory, not from the library's live file.
					copyFile(srcFile,destFile);

					String destZipPathName = "log.zip";
					// The archive name is fixed, so each run truncates and overwrites the previous
					// log.zip in the same directory.
					attachement = new File(dstDir, destZipPathName);

					fos = new FileOutputStream(attachement);
					bos = new BufferedOutputStream(fos,BUFF_SIZE);
					zipout= new ZipOutputStream(bos);
					// The archive holds a single entry named after the copy. The copy is deleted
					// only when zipFile reports success.
					if(zipFile(destFile,zipout)){
						destFile.delete();
					}
				} else {
					// no external storage: send the log text in the mail body
					attachement = new File(logFile);
					InputStream in = new FileInputStream(attachement);
					// In this branch the whole log file is read into memory and later sent as the
					// mail body.
					content = read(in);
				}

			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Streams are closed from the outermost wrapper inward: zip, then buffer, then
				// file.
				try{
					zipout.close();
					bos.close();
					fos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}


			String emailTo = ACNAppProfile.getLogReceiveEmail();
			// The profile's address string is split on semicolons, for example "first;second"
			// becomes two recipients.
			String[] emailReciepents = emailTo.split(";");
			String customerName = getCustomerName();
			String version = ACNUtility.getPackageVersionName(context);
			// The subject has the form customerName:Android:version:timestamp.
			String emailSubject = customerName + ":Android:"+ version + ":" + nowDateStr;
			// This hook returns the subject unchanged. A subclass can override it to reshape the
			// subject.
			emailSubject = setSubject(emailSubject);

			// The same storage state recorded earlier decides whether the zip is attached or the
			// log text is mailed inline.
			if(Environment.MEDIA_MOUNTED.equals(state)){
				String emailBody = context.getString(R.string.settings_log_content);	
				String title = context.getString(R.string.settings_settings_log);
				sendEmail(context,emailReciepents,emailSubject,emailBody,attachement, title); 
			}else{
				String emailBody = content;
				String title = context.getString(R.string.settings_settings_log);
				sendEmail(context,emailReciepents,emailSubject,emailBody,title); 
			}
		}    
    }
    
    
    public String setSubject(String emailSubject){
    	return emailSubject;
    }

  
    /**
     * Writes resFile as one entry named after the file, copying in BUFF_SIZE chunks. It returns
     * true only if every chunk is written without an exception. The finally block flushes and
     * closes the entry but leaves zipout open for the caller to close.
     */
    private static boolean zipFile(File resFile ,ZipOutputStream zipout) {
		boolean isSuc = false;
		final byte buf[] = new byte[BUFF_SIZE];
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(resFile);
			bis = new BufferedInputStream(fis, BUFF_SIZE);

			ZipEntry zipEntry = new ZipEntry(resFile.getName());
			zipout.putNextEntry(zipEntry);
			int realLength;
			while ((realLength = bis.read(buf)) != -1) {
				zipout.write(buf, 0, realLength);
			}

			isSuc = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				zipout.flush();
				zipout.closeEntry();
				bis.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}
     
  /**
   * Streams src into dst in BUFF_SIZE chunks. An IOException is printed and swallowed, so the
   * caller goes on to zip whatever dst holds at that point.
   */
  private void copyFile(File src,File dst){
	  int c ; 
      try{
    	  FileInputStream in = new FileInputStream(src); 
    	  FileOutputStream out = new FileOutputStream(dst); 
          byte[] buf = new byte[BUFF_SIZE];
          while( (c = in.read(buf) )!= -1){
        	  out.write(buf,0,c); 
          } 
          in.close(); 
          out.close(); 
      }catch(IOException e){
          e.printStackTrace(); 
      } 
  }
  
}
