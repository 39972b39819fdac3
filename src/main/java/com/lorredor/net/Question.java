package com.lorredor.net;

import java.util.ArrayList;

public class Question {

	public static final byte QUESTION_TYPE_SINGLE = 0;
	public static final byte QUESTION_TYPE_MULTI = 1;
	public static final byte QUESTION_TYPE_JUDGE = 2;

	public byte[] GUID = new byte[16];
	public byte type = QUESTION_TYPE_SINGLE;
	public int choiceNum;
	public ArrayList<String> choice;
	public byte questionNo = 1;
	public byte answer;
	public String title;

	/**
	 * Bytes 9..24: GUID, 25: type, 26: choiceNum, 27: questionNo
	 */
	public static Question parse(byte[] data) {
		// Offsets are fixed, so data shorter than 28 bytes throws ArrayIndexOutOfBoundsException;
		// this never returns null.
		Question q = new Question();
		int dataIndex = 9;
		for (int i = 0; i < 16; i++) {
			q.GUID[i] = data[dataIndex + i];
		}
		byte type = data[25];
		byte choiceNum = data[26];
		byte questionNo = data[27];
		q.choiceNum = choiceNum;
		q.type = type;
		q.questionNo = questionNo;
		return q;
	}

	public byte[] getAnswer() {
		// 27 bytes: a fixed nine-byte header, the GUID at 9..24, the answer at 25 and questionNo
		// at 26.
		byte[] answer = new byte[27];
		answer[0] = 0x52;
		answer[1] = 0x65;
		answer[2] = 0x73;
		answer[3] = 0x3A;
		answer[4] = 0x03;
		answer[5] = 0x12;
		answer[6] = 0x00;
		answer[7] = 0x00;
		answer[8] = 0x00;
		for (int i = 0; i < 16; i++) {
			answer[9 + i] = GUID[i];
		}
		answer[25] = this.answer;
		answer[26] = this.questionNo;
		return answer;
	}

}
