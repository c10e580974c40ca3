/*
 * Carries a share's title, description, thumbnail bytes and media content. MessageContent lists
 * what each media kind must provide, along with its type codes 10 to 12.
 */
package com.briretix.openapi.sdk.message;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class ShareMessage  {
	public String title;
	public String description;
	public byte[] thumbData;
	public MessageContent mediaObject;

    final public static int THUMB_SIZE_LIMIT = 32768;
    
	public ShareMessage() {
	}
	
	public int getType() {
		return mediaObject.getType();
	}

	public void setThumbImage(Bitmap thumbImage) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100 and replaces any earlier thumbData.
		thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
		thumbData = os.toByteArray();
	}
	
    public static interface MessageContent {
    	int TYPE_TEXT = 10;
		int TYPE_IMAGE = 11;
		int TYPE_WEBPAGE = 12;
        boolean checkArgs();
        void toBundle(Bundle bundle);
        void fromBundle(Bundle bundle);
        int getType();

    }
    
    public static class Placeholder {
    }

}
