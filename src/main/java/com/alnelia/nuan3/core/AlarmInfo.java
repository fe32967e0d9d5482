/*
 * Data holder for one alarm; Gson copies its fields to and from the JSON string saved under each
 * alarm id.
 */
package com.alnelia.nuan3.core;

/**
 * One local notification, as openNotification's json gives it: time is the number of seconds from now.
 * fireAt, the wall-clock time in milliseconds, is set when the alarm is saved.
 */
public class AlarmInfo {
	public int id;
	public String title;
	public String content;
	public long time;
	public long fireAt;
}
