/*
 * Webpage media for a share. It is valid only with a non-empty URL, and its fields reach the
 * request Bundle through fromBundle, while toBundle leaves the Bundle unchanged.
 */
package com.briretix.openapi.sdk.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.briretix.openapi.sdk.message.ShareMessage.MessageContent;

public class WebpageMessage implements MessageContent {
	public String webpageUrl;

    @Override
    public boolean checkArgs()
    {
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(webpageUrl))
        {
        	Log.e(WebpageMessage.class.getName(), "webpageurl not set");
            return false;
        }
        return true;
    }

	@Override
	public void toBundle(Bundle bundle) {
	}

	@Override
	public void fromBundle(Bundle bundle) {
		bundle.putString("weburl",webpageUrl);
		bundle.putInt("type", getType());
	}

	@Override
	public int getType() {
		return MessageContent.TYPE_WEBPAGE;
	}

}
