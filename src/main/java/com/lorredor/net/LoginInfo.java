package com.lorredor.net;

public class LoginInfo {

	public String studentName = "test";
	public boolean isMale = false;
	public String figurePath;
	
	/**
	 * Text form: "StuInfo", 0 or 1 for isMale, the name's character count in decimal, the name,
	 * then a trailing 0.
	 */
	public byte[] getLoginInfo(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("StuInfo");
		if(isMale){
			buffer.append(1);
		}
		else{
			buffer.append(0);
		}
		buffer.append(studentName.length());
		buffer.append(studentName);
		buffer.append(0);
		return buffer.toString().getBytes();
	}
}
