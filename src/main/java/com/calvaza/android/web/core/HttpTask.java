/*
 * Runs one HTTP request off the UI thread, parses the JSON reply into the given class with Gson
 * and hands the result, with its request code, to the calling activity. onPreExecute shows a
 * progress dialog unless the task was built as a background task. doInBackground posts the
 * parameter map through WebService, or uses webGet with methodName after setPost(false).
 * onPostExecute dismisses the dialog, stores the session id or session time in PreferenceStore,
 * then calls processResponse on MainActivity, LoginActivity or UpgradeActivity. setPost and
 * setMessage only take effect if called before execute.
 */
package com.calvaza.android.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.data.PreferenceStore;

import com.google.gson.Gson;
import com.calvaza.android.account.LoginActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BaseResponse;

import java.util.Map;

public class HttpTask<T> extends AsyncTask<Map<String, Object>, Void, T> {
	/**
	 * Set from the constructor's Context by a cast, so passing a non-Activity Context throws
	 * ClassCastException at construction.
	 */
	public Activity _context;
	public String _requestUrl;
	public Class<T> _responseType;
	public ProgressDialog _dialog;
	public String message = "Loading...";
    private boolean isPost = true;
    private final boolean backGround;
    private  final boolean responseFromHeader = true;
    
    /**
     * Defaults to a foreground task, so a progress dialog is created.
     */
    public HttpTask(Context context, String requestUrl, Class<T> responseType, String methodName, int requestCode) {
		this(context, requestUrl, responseType, methodName, requestCode, false);
	}
	public boolean isPost() { return isPost; }
	public HttpTask(Context context, String requestUrl, Class<T> responseType, String methodName, int requestCode,  boolean background) {
		Utils.printMsg("HttpTask.requestCode@"+requestCode);
		_context = (Activity) context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		backGround = background;
		this.methodName = methodName;
		this.requestCode = requestCode;
        if(!backGround && _dialog==null)
        	_dialog = new ProgressDialog(context);
	}
    @Override
	public T doInBackground(Map<String, Object>... params) {
        System.out.println("--HTTP@T SEND-- params: "+params[0].keySet().toString()+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
		try {
            WebService webService = WebService.getInstance(_requestUrl);
            String data = null;
            if(isPost)
                data = webService.webInvoke(params[0]);
            else
                data = webService.webGet(methodName, params[0], true);
			System.out.println("--HTTP@T GOT-- response: "+data+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
            return new Gson().fromJson(data, _responseType);
		} catch (Throwable e) {
            System.out.println("--HTTP@T FAIL-- params: "+params[0].keySet().toString()+" ctx: "+_context.getClass().getName()+" @ requestCode: "+requestCode);
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void onPostExecute(T result) {
		// The dialog exists only for foreground tasks; errors while dismissing, such as a window
		// already gone, are ignored so the result is still delivered.
		if(!backGround || _dialog!=null){
            try{
                if(_dialog.isShowing()){
					_dialog.dismiss();
				}
			}catch(Throwable t){}
            
		}
		// A null result is not a BaseResponse, so a failed request falls to the else branch and
		// still records the session time.
		if(result instanceof BaseResponse){
        String SID = ((BaseResponse) result).getSid();
        Utils.printMsg("SID received: "+(SID != null && !SID.equals("")));
        // The id is stored only when it is non-empty and status is "1"; a BaseResponse failing
        // this check stores neither the id nor the time.
        if(SID != null && !SID.equals("") && ((BaseResponse) result).getStatus().equals("1")){
        	PreferenceStore preference = new PreferenceStore(_context);
        	preference.persistSid(SID);  
            
        }
		}
		else{
			PreferenceStore preference = new PreferenceStore(_context);
        	preference.persistSidTime();
		}
		// Activities of any other type get no callback.
		if(_context instanceof MainActivity){			
		    ((MainActivity)_context).processResponse(result, requestCode);			
		}
		else if(_context instanceof LoginActivity){
			((LoginActivity)_context).processResponse(result, requestCode);	
		}
		else if(_context instanceof UpgradeActivity){
			((UpgradeActivity)_context).processResponse(result, requestCode);	
		}
	}
	
	/**
	 * Read in doInBackground, so it must be set before execute.
	 */
	public void setPost(boolean isPost){
		this.isPost = isPost;		
	}
	
	@Override
	public void onPreExecute() {
		if(!backGround){
            try{
                _dialog.setIndeterminate(true);
                _dialog.show();
                // The message is applied after show, so the text set through setMessage appears on
                // the visible dialog.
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
    


}
