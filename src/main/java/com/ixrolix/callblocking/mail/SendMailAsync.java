/*
 * Sends one email off the main thread through GMailSender with the credentials and addresses given
 * to the constructor, then reports to the listener. On success the subject becomes the result and
 * reaches onSuccess in onPostExecute; on an exception onFailure gets its message from
 * doInBackground and the result stays null.
 */
package com.ixrolix.callblocking.mail;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrolix.callblocking.utils.RequestCompleteListener;

public class SendMailAsync extends AsyncTask<Void, Void, String> {

	private RequestCompleteListener<String> listener = null;
	private String subject;
	private String user;
	private String pass;
	private String messageBody;
	private String sendTo;
	private String replyTo;
	public SendMailAsync(RequestCompleteListener<String> listener,String subject,String user,String pass,String messageBody,String sendTo,String replyTo) {
		this.listener = listener;
		this.user = user;
		this.pass = pass;
		this.messageBody = messageBody;
		this.sendTo = sendTo;
		this.replyTo = replyTo;
		this.subject = subject;
	}
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
	    try {
	    	GMailSender sender = new GMailSender(user, pass);
	    	sender.sendMail(subject, messageBody, sendTo,sendTo,replyTo);
	    	result = subject;
	    } catch (Exception e) {
	    	listener.onFailure(e.getMessage());
	    	Log.e("SendMail", e.getMessage(), e);	
	    }
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A null result means the send threw and onFailure was already called, so nothing more is
		// reported here.
		if(result != null)
			listener.onSuccess(result);
	}
}
