/*
 * Base for share requests: subclasses validate in checkArgs and fill a Bundle in toBundle, whose
 * default here does nothing.
 */
package com.briretix.openapi.sdk.base;

import android.os.Bundle;

public abstract class ShareObject {
    
	public String description;
    public String title;

    public abstract boolean checkArgs();
    
	public void fromBundle(Bundle bundle)
	{
	}

	public void toBundle(Bundle bundle)
	{
	}

	public abstract int getType();
}
