package com.lorredor.net;

import com.lorredor.util.LogUtility;
import com.lorredor.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Keeps one TCP connection to the teacher on port 9100. A reader thread dispatches incoming
 * messages and a heartbeat thread pings every 10 s.
 */
public class TeacherConnector {

	private static final String TAG = "Connector";

	private static final int DEFAULT_PORT = 9100;
	
	private Callback mCallback;
	
	private Socket client;
	
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	
	private boolean isShutDown = true;
	
	/**
	 * Every write below holds sendLock, so heartbeat frames and messages never interleave their
	 * bytes on the stream.
	 */
	private byte[] sendLock = new byte[0];
	
	private long lastAckTime = 0;
	
	public TeacherConnector(Callback mCallback){
		this.mCallback = mCallback;
	}
	
	/**
	 * Blocks until the socket connects. On failure only a stack trace is printed and no callback
	 * runs.
	 */
	public void connect(String ip){
		try {
			client = new Socket(ip, DEFAULT_PORT);
			mInputStream = client.getInputStream();
			mOutputStream = client.getOutputStream();
			// Set before the heartbeat starts, so the first 40 s check does not measure from zero
			// and shut down at once.
			lastAckTime = System.currentTimeMillis();
			waitingData();
			startHeartBeat();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void shutDown(){
		try {
			mInputStream.close();
			mOutputStream.close();
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isShutDown = true;
		mCallback.onDisconnected();
	}
	
	private void waitingData(){
		isShutDown = false;
		new Thread(){
			@Override
			public void run() {
				while(!isShutDown){
					byte[] data = new byte[1024];
					try {
						// One read returns whatever has arrived, up to 1024 bytes, and is handled
						// as one message. The end of the stream or a failed read ends the reading;
						// the heartbeat then ends the connection.
						int len = mInputStream.read(data);
						if(len != -1){
							byte[] resData = new byte[len];
							for(int i=0;i<len;i++){
								resData[i] = data[i];
							}
							onGetData(resData);
						} else {
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	private void onGetData(byte[] bytesData){
		if(bytesData == null || bytesData.length == 0 ){
			return;
		}
		// Byte 4 is the type, following a four-byte head as in the outgoing frames. Unknown types
		// are ignored; a read shorter than 5 bytes throws and is caught by the loop.
		byte messageType = bytesData[4];
		switch(messageType){
		case 0:
			LogUtility.LOGI("test", "receive heart beat");
			lastAckTime = System.currentTimeMillis();
			break;
		case 1:
			mCallback.onConnected(true);
			break;
		case 2:
			mCallback.onRequestCapture();
			break;
		case 3:
			onGetQuestion(bytesData);
			break;
		case 5:
			mCallback.onLockScreen(true);
			break;
		case 6:
			mCallback.onLockScreen(false);
			break;
		case 7:
			mCallback.onStopQuestion();
			break;
		case 8:
			mCallback.onSubmitQuestion(true);
			break;
		}
	}
	
	
	private void startHeartBeat(){
		new Thread(){
			@Override
			public void run() {
				while(true){
					try {
						// Wakes every 10 s. If no heartbeat reply has arrived for more than 40
						// whole seconds (41000 ms or more), it shuts down and the thread exits.
						Thread.sleep(1 * 10000);
						long tmpTime = System.currentTimeMillis();
						if((tmpTime - lastAckTime) / 1000 > 1 * 40){
							LogUtility.LOGI("test", "connection is broken");
							shutDown();
							return;
						}
						synchronized(sendLock){
							// Heartbeat frame: head, type 0, then a four-byte length of 0.
							String message = "Req:";
							mOutputStream.write(message.getBytes());
							mOutputStream.write(0);
							mOutputStream.write(Utils.intToByteArray(0));
							mOutputStream.flush();
						}
					} catch (IOException e) {
						e.printStackTrace();
						LogUtility.LOGI("debug", "connection is broken");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	private void onGetQuestion(byte[] data){
		Question q = Question.parse(data);
		if(q != null){
			mCallback.onGetQuestion(q);
		}
	}
	
	
	public void sendCapture(String capturePath){
		try {
			synchronized(sendLock){
			mOutputStream.write("Res:".getBytes());//head
			mOutputStream.write(2);//message type
			File file = new File(capturePath);
			// The length field is the file size and is written before the file bytes.
			mOutputStream.write(Utils.intToByteArray((int)file.length()));//message len
			FileInputStream fis = new FileInputStream(capturePath);
			byte[] data = new byte[1024];
			int len;
			while((len = fis.read(data)) != -1){
				mOutputStream.write(data, 0, len);
			}
			mOutputStream.flush();
			fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void login(LoginInfo loginInfo){
		try {
			synchronized(sendLock){
			// Counted in GBK bytes, the same encoding used to write the name, so the length
			// matches the bytes sent.
			int nameLen = loginInfo.studentName.getBytes("gbk").length;
			mOutputStream.write("Res:".getBytes());
			mOutputStream.write(1);
			// Body is 1 gender byte, a 4-byte name length, the name bytes and a 4-byte trailing
			// zero. For example, a 3-byte name gives 12.
			int messageLen = nameLen + 1 + 4 + 4;
			mOutputStream.write(Utils.intToByteArray(messageLen));
			if(loginInfo.isMale){
				mOutputStream.write(1);
			}else{
				mOutputStream.write(0);
			}
			mOutputStream.write(Utils.intToByteArray(nameLen));
			mOutputStream.write(loginInfo.studentName.getBytes("gbk"));
			mOutputStream.write(Utils.intToByteArray(0));
			mOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendAnswer(Question q){
		try {
			synchronized(sendLock){
				mOutputStream.write(q.getAnswer());
				mOutputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public interface Callback{
		public void onRequestCapture();
		public void onGetQuestion(Question question);
		public void onConnected(boolean success);
		public void onLockScreen(boolean lock);
		public void onStopQuestion();
		public void onSubmitQuestion(boolean success);
		public void onLogined(boolean success);
		public void onDisconnected();
	}
}
