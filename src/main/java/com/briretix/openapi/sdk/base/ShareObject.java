package com.briretix.openapi.sdk.base;

import android.os.Bundle;

public abstract class ShareObject {
    
	public String description;
    public String title;

    public abstract boolean checkArgs();
    
	/**
	 * The bundle hooks do nothing by default; subclasses override the ones they use.
	 */
	public void fromBundle(Bundle arg1)
	{
	}

	public void toBundle(Bundle arg1)
	{
	}

	public abstract int getType();
}
