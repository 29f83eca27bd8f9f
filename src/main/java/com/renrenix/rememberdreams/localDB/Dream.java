package com.renrenix.rememberdreams.localDB;

/**
 * Row holder for the dream table. A new dream keeps the table's default dream id "uniden" until
 * DbHandler.updateDream gives it a unique one. Dreams sort newest first, by descending _id.
 */
public class Dream implements Comparable<Dream> {
	public int id;
	private String title;
	private String body;
	private String lang;
	private String date;
	private int shareDream;
	private String dreamId = "uniden";
	private int uploaded;
	private String meaning;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public int getShareDream() { return shareDream; }
	public void setShareDream(int shareDream) { this.shareDream = shareDream; }
	public String getDreamId() { return dreamId; }
	public void setDreamId(String dreamId) { this.dreamId = dreamId; }
	public int getUploaded() { return uploaded; }
	public void setUploaded(int uploaded) { this.uploaded = uploaded; }
	public String getMeaning() { return meaning; }
	public void setMeaning(String meaning) { this.meaning = meaning; }

	@Override
	public int compareTo(Dream other) {
		// The arguments are swapped to sort descending, so ids 1, 3, 2 sort as 3, 2, 1.
		// Integer.compare cannot overflow the way a subtraction can.
		return Integer.compare(other.id, id);
	}
}
