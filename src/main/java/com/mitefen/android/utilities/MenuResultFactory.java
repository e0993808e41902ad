/*
 * Copies the count and the results list reference from the given MenusResult into a new one, or
 * leaves result null when given null.
 */
package com.mitefen.android.utilities;

import com.mitefen.android.api.models.MenusResult;

public class MenuResultFactory 
{
	public MenusResult result = new MenusResult();
	public MenusResult getResultFactory() 
	{
		return result;
	}
	
	public MenuResultFactory(MenusResult menus)
	{
		if(menus != null)
		{
			result.ResultCount = menus.ResultCount;
			result.Results = menus.Results;	
		}else{
			result = null;
		}	
	}	
}
