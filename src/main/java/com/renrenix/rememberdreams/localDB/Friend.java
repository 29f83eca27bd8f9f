/*
 * A plain record of a friend: local row key, name and user_id.
 */
package com.renrenix.rememberdreams.localDB;

public class Friend {
	public int _id;
	public String name;
	public int user_id;
}
