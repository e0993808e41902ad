package com.mitefen.android.api.models;

import java.io.Serializable;

/**
 * A titled recipe collection with its links, image and sponsorship flags, serializable.
 */
public class RecipeCollection implements Serializable {
	
	private static final long serialVersionUID = -5821873488265537812L;
	
	public int ID;
	public String Title;
	public String Token;
	public String Description;
	public String ImageURL120;
	public String URL;
	public String TrackingURL;
	public String TargetURL;
	public String SponsorText;
	public String SponsorIconURL;
	/**
	 * Boxed, so it can be null when unset, whereas the primitive flags below default to false.
	 */
	public Boolean IsSponsored;
	public boolean IsFiltered;
	public boolean hasMiniPromo;
	public boolean sponsorMiniPromo;
	public boolean PRO;
}
