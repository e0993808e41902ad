/*
 * A short serializable user summary used as a poster, with optional favorite and try-soon recipe
 * lists.
 */
package com.mitefen.android.api.models;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -7553174726930586519L;
	public int UserID;
	public String UserName;
	public String ImageURL128;
	public String ImageURL48;
	public boolean IsPremium;
	public List<Recipe> favorites;
	public List<Recipe> trySoons;
}
