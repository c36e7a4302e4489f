/*
 * Carries seven string values about an item code: its event, item name and description, the game
 * names tied to download and to item code, and a date. Each is readable and writable by accessor
 * or directly through its public field.
 */
package com.ralvitec.mobileapp.model;

public class GameItemCode {
	public String Event_Name;
	public String Item_Name;
	public String GameName_Download;
	public String GameName_ItemCode;
	public String Itemcode;
	public String GetCodeDate;
	public String Item_Description;
	
	public String getEvent_Name() {
		return Event_Name;
	}
	/**
	 * Fields start with a capital letter and the parameters don't, so the assignment needs no this
	 * qualifier; the same holds for every setter here.
	 */
	public void setEvent_Name(String event_Name) {
		Event_Name = event_Name;
	}
	public String getItem_Name() {
		return Item_Name;
	}
	public void setItem_Name(String item_Name) {
		Item_Name = item_Name;
	}
	public String getGameName_Download() {
		return GameName_Download;
	}
	public void setGameName_Download(String gameName_Download) {
		GameName_Download = gameName_Download;
	}
	public String getGameName_ItemCode() {
		return GameName_ItemCode;
	}
	public void setGameName_ItemCode(String gameName_ItemCode) {
		GameName_ItemCode = gameName_ItemCode;
	}
	public String getItemcode() {
		return Itemcode;
	}
	public void setItemcode(String itemcode) {
		Itemcode = itemcode;
	}
	public String getGetCodeDate() {
		return GetCodeDate;
	}
	public void setGetCodeDate(String getCodeDate) {
		GetCodeDate = getCodeDate;
	}
	public String getItem_Description() {
		return Item_Description;
	}
	public void setItem_Description(String item_Description) {
		Item_Description = item_Description;
	}
	
	
	
}
