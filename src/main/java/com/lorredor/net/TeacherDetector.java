package com.lorredor.net;

import com.lorredor.util.LogUtility;
import com.lorredor.util.PublicConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Finds teachers by UDP broadcast and collects their replies.
 */
public class TeacherDetector {

	private static final int TIMEOUT = 3;

	private static final String TAG = "TeacherDetector";

	private DatagramSocket mSocket;
	private SearchListener mSearchListener;
	
	private int timeCounter = 0;
	private int[] timeLock = new int[0];
	
	private ArrayList<Teacher> teacherList = new ArrayList<Teacher>(); 

	public void setSearchListener(SearchListener searchListener) {
		this.mSearchListener = searchListener;
	}

	/**
	 * Broadcasts a search to desport and collects every reply for about TIMEOUT seconds. It then
	 * passes the list to the listener. This blocks the caller.
	 */
	public void sendData(int desport) throws SocketException, UnknownHostException, UnsupportedEncodingException {
		teacherList.clear();
		mSocket = new DatagramSocket();
		String data = new String("Find TeachHost");
		DatagramPacket searchPacket = new DatagramPacket(data.getBytes("gb2312"),
				data.getBytes("gb2312").length,
				InetAddress.getByName(PublicConfig.broadcastAddress), desport);// 广播
		try {
			mSocket.send(searchPacket);
			LogUtility.LOGI(TAG, "*******seaching teacher,start**********");
			byte[] receiver = new byte[1024];
			// A 10 s receive timeout bounds each wait even if the countdown has not closed the
			// socket yet.
			mSocket.setSoTimeout(10 * 1000);// 接收超时则直接退出
			DatagramPacket replyPacket = new DatagramPacket(receiver, receiver.length);
			timeCounter = TIMEOUT;
			startTimeCount();
			// Ends when the counter reaches zero, or when receive throws because of the timeout or
			// because the countdown closed the socket.
			while(true){
				synchronized (timeLock) {
					if(timeCounter <= 0){
						break;
					}
				}
				mSocket.receive(replyPacket);
				if (replyPacket.getLength() == 0) {
					continue;
				} else {
					String reply = new String(replyPacket.getData(), 0,
							replyPacket.getLength(), "GBK");
					Teacher teacher = new Teacher();
					teacher.ip = replyPacket.getAddress().getHostAddress();
					// With no '!' in the reply, indexOf gives -1 and the whole reply becomes the
					// name.
					int separatorIndex = reply.indexOf('!');
					teacher.name = reply.substring(separatorIndex + 1);
					teacherList.add(teacher);
					LogUtility.LOGI(TAG, "*******seaching teacher,start------>ip:"+teacher.ip+",name:"+teacher.name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		LogUtility.LOGI(TAG, "*******seaching teacher,end**********");
		mSocket.close();
		if(mSearchListener != null)
			mSearchListener.onSearchCompleted(teacherList);
	}
	
	
	/**
	 * Decrements timeCounter once per second. At zero it closes the socket to unblock receive.
	 */
	private void startTimeCount(){
		new Thread(){
			@Override
			public void run() {
				while(true){
					synchronized(timeLock){
						if(timeCounter <= 0){
							try{
								mSocket.close();
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						}
					}
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized(timeLock){
						timeCounter--;
					}
				}
				LogUtility.LOGI(TAG, "time count end");
			}
		}.start();
	}

	/**
	 * Runs the search against port 9100 on a new thread.
	 */
	public void sendData() {
		new Thread() {
			@Override
			public void run() {
				try {
					sendData(9100);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public interface SearchListener {
		public void onSearchCompleted(ArrayList<Teacher> teacherList);

	}

}
