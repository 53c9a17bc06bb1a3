/*
 * Runs a web-service request on a background thread and returns the raw reply text, with its
 * request code, to the calling activity's processResponse. For POST, the request code picks the
 * reading mode: a plain body, a JSON status in the X-WS response header followed by the body, a
 * zip body copied to local storage, or webInvokeM for any other code; GET uses webGet with the
 * responseFromHeader flag. A foreground task shows a progress dialog from onPreExecute to
 * onPostExecute. Any non-null result updates the stored session time. setPost,
 * setResponseFromHeader and setMessage must be called before execute.
 */
package com.calvaza.android.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.data.PreferenceStore;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.BackupActivity;
import com.calvaza.android.account.LoginActivity;
import com.calvaza.android.account.RegisterActivity;
import com.calvaza.android.account.RetrieveActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class HttpTaskForWS extends AsyncTask<Map<String, Object>, String, String> {
	/**
	 * Cast from the constructor's Context, so a non-Activity Context throws ClassCastException at
	 * construction.
	 */
	public Activity _context;
	public String _requestUrl;
	public String _responseType;
	public ProgressDialog _dialog;
	public String message = "Loading...";
    private boolean isPost = true;
    private final boolean backGround;
    private  boolean responseFromHeader = true;
    
    public HttpTaskForWS(Context context, String requestUrl, String responseType, String methodName, int requestCode) {
		this(context, requestUrl, responseType, methodName, requestCode, false);
	}
	public boolean isPost() { return isPost; }
	public HttpTaskForWS(Context context, String requestUrl, String responseType, String methodName, int requestCode,  boolean background) {
		Utils.printMsg("HttpTaskForWS.requestCode@"+requestCode);
		_context = (Activity) context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		backGround = background;
		this.methodName = methodName;
		this.requestCode = requestCode;
        // Only foreground tasks get a dialog; onPreExecute and onPostExecute rely on it being
        // non-null in that case.
        if(!backGround)
        	_dialog = new ProgressDialog(context);
	}
    @Override
	public String doInBackground(Map<String, Object>... params) {
        System.out.println("--HTTP@W SEND-- params: "+params[0].keySet().toString()+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
		try {
            WebService webService = WebService.getInstance(_requestUrl);
            String data = null;
            if(isPost){
            	// plain JSON body
            	if(requestCode==1 || requestCode==31 || requestCode==33 || requestCode==32 || requestCode==34
            			|| requestCode==98 || requestCode==25 || requestCode==222 || requestCode==4 || requestCode==6){
					data = webService.webInvoke(params[0]);
            	}
            	// status in the X-WS header, body only on success
            	else if(requestCode==2 || requestCode==3){
					// Example: header X-WS: {"status":"1","msg":"ok"} reads the body as text;
					// status "2" returns the string "2"; any other status returns null.
					HttpResponse httpRes = webService.getHttpResponse(params[0]);
					data = getResponseFromHeader(httpRes);
					// A missing header gives null here, which the parse rejects, so the outer
					// catch makes the whole result null.
					JSONObject jsonObject = new JSONObject(data);
					data = null;
					String status = jsonObject.getString("status");
					// The value is discarded, but getString throws when "msg" is absent, so a
					// header without it fails the request.
					jsonObject.getString("msg");
					if(status.equals("1"))
						data = convertStreamToString(httpRes.getEntity().getContent());	
					else if(status.equals("2"))
						data = status;
            	}
            	// status in the X-WS header, body is a zip archive
            	else if(requestCode==95 || requestCode==100 || requestCode==101 || requestCode==5){
					// The header JSON, not the body, becomes the result; the caller learns of a
					// failed zip copy only through a null result.
					HttpResponse httpRes = webService.getHttpResponse(params[0]);
					data = getResponseFromHeader(httpRes);
					String status = new JSONObject(data).getString("status");
					System.out.println("--HTTP@W GOT-- ZIP,response status: "+status+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
					// The zip body is written to disk only on status "1"; the header JSON is
					// returned, never the body, and null when the body could not be written.
					if(status.equals("1") && downloadBackupItems(httpRes) == null)
						return null;
					return data;
            	}
            	else
					data = webService.webInvokeM(params[0]);
            }
            else
	            data = webService.webGet(methodName, params[0], responseFromHeader);
			System.out.println("--HTTP@W GOT-- response: "+data+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
            return data;
		} catch (Throwable e) {
            System.out.println("--HTTP@W FAIL-- params: "+params[0].keySet().toString()+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
			e.printStackTrace();
		}
		return null;
	}
    /**
     * Returns the X-WS header value, or null when the header is absent, since the null header
     * makes toString throw and the catch returns null. Example: a header printed as "X-WS:
     * {"status":"1"}" splits into an empty part and " {"status":"1"}", and trim yields
     * {"status":"1"}.
     */
    private String getResponseFromHeader(HttpResponse response){
    	try {
			Header header = response.getFirstHeader("X-WS");
			response.getAllHeaders();
			String stringHeader = header.toString();
			String[] parts = stringHeader.split("X-WS:");
			return parts[1].trim();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
	@Override
	public void onProgressUpdate(String... values) {
	}
	
	@Override
	public void onPostExecute(String result) {
		// Errors while dismissing are ignored so the result is still delivered.
		if(!backGround || _dialog!=null){
			try{
	            if(_dialog.isShowing()){
					_dialog.dismiss();
				}
			}catch(Throwable t){}
		}
		// A null result, from failure, an unknown header status or a failed zip copy, leaves the
		// stored session time unchanged.
		if(result!=null){
			PreferenceStore preference = new PreferenceStore(_context);
        	preference.persistSidTime();
		}
		// Activities of any other type get no callback.
		if(_context instanceof MainActivity){			
		    ((MainActivity)_context).processResponse(result, requestCode);			
		}
		else if(_context instanceof LoginActivity)
			((LoginActivity)_context).processResponse(result, requestCode);	
		else if(_context instanceof RegisterActivity)
			((RegisterActivity)_context).processResponse(result, requestCode);	
		else if(_context instanceof UpgradeActivity)
			((UpgradeActivity)_context).processResponse(result, requestCode);	
		else if(_context instanceof AccountActivity)
			((AccountActivity)_context).processResponse(result, requestCode);
		else if(_context instanceof BackupActivity)
			((BackupActivity)_context).processResponse(result, requestCode);
		else if(_context instanceof RetrieveActivity)
			((RetrieveActivity)_context).processResponse(result, requestCode);
			
			
	}
	public void setPost(boolean isPost){
		this.isPost = isPost;		
	}
	
	/**
	 * Read only on the GET path in doInBackground, so it must be set before execute.
	 */
	public void setResponseFromHeader(boolean responseFromHeader){
		this.responseFromHeader = responseFromHeader;
	}
	
	@Override
	public void onPreExecute() {
		// The isShowing check keeps a dialog that is already visible from being shown again.
		if(!backGround  && !_dialog.isShowing()){
            try{
                _dialog.setIndeterminate(true);
                _dialog.show();
                _dialog.setMessage(message);
			}catch(Throwable th){
                Utils.showToast(_context, R.string.out_of_memory);
			}
		}
	}
	public void setMessage(String mess){
		this.message = mess;
	}
    public String methodName;
    private int requestCode = 0;
    /**
     * Reads the stream line by line and appends '\n' after each line, so a body "a\r\nb" becomes
     * "a\nb\n". A read error returns the text gathered so far, and the stream is closed in every
     * case.
     */
    private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
		}
    /**
     * Empties RetrieveBaseDir, then copies every entry of the zip reply into a new archive at
     * RetrieveItemZipPath. Returns the base directory path, or null when reading or writing failed.
     */
    private String  downloadBackupItems(HttpResponse httpRes) {
		InputStream inputStream = null;
		try {
			 inputStream = httpRes.getEntity().getContent();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	
		File baseDir = new File(Utils.RetrieveBaseDir);
		File baseZip =  new File(Utils.RetrieveItemZipPath);
		
		try {  	
				// createNewFile returns false on the directory mkdirs just made, so only mkdirs
				// takes effect on this path.
				if(!baseDir.exists()){
					baseDir.mkdirs();
					baseDir.createNewFile();
					}
				else{
					// deleteDir empties the directory first because File.delete removes only empty
					// directories; it is then recreated empty.
					deleteDir(baseDir);
					baseDir.delete();
					baseDir.mkdirs();
				}
				ZipInputStream zipIn =new ZipInputStream(inputStream);	
				FileOutputStream fileOutputStream = new FileOutputStream(baseZip);
				ZipOutputStream zipOutputStream = new  ZipOutputStream(fileOutputStream);
				ZipEntry entry = null;							
				while ((entry = zipIn.getNextEntry()) != null) {					
						// Only the entry name is carried over; each entry's bytes are copied in
						// 1024-byte chunks until read returns -1 at the end of that entry.
						zipOutputStream.putNextEntry(new ZipEntry(entry.getName()));						
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len = zipIn.read(buffer)) >= 0)
						zipOutputStream.write(buffer, 0, len);}  
					  
				zipOutputStream.close();			
				zipIn.close();			
				
			   }								
	 			
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	
			// The caller uses this value only as a success marker, comparing it with null.
			return baseDir.getAbsolutePath();

		
	}
    /**
     * Deletes the contents depth-first, so each subdirectory is emptied before its own delete; the
     * directory passed in is left in place.
     */
    public static void deleteDir(File fileOrDirectory) {
		String[] children = fileOrDirectory.list();
		for (String path : children) {
			File child = new File(fileOrDirectory, path);
			if (child.isDirectory())
				deleteDir(child);
			child.delete();
		}
	}
    


}
