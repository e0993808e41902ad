/*
 * A promotional placecard's campaign, image, link and scheduling data, plus a page path built from
 * it.
 */
package com.mitefen.android.api.models;

public class Placecard {
	public String GUID;
	public String Type;
	public String PrimaryImageURL;
	public String PrimaryImageURLLandscape;
	public int CampaignID;
	public String TargetURL;
	public String TrackingURL;
	public String StartDate;
	public String EndDate;
	public int AdMediaFormat;
	public int DailyImpressionCap;
	
	
	/**
	 * Returns "" when GUID or Type is null; otherwise pads the campaign id to ten digits, so
	 * CampaignID 42 gives "0000000042/" followed by Type, "/" and GUID.
	 */
	public String getVirtualPage() {
		if (GUID == null || Type == null)
			return "";
		
		return String.format("%010d", CampaignID) + "/" + Type + "/" + GUID;
	}
}
