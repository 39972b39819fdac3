package com.lorredor.net;

/**
 * One broadcast reply: ip is the sender's address, and name is the reply text after '!'.
 */
public class Teacher{
	public String ip;
	public String name;
}
