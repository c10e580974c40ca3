/*
 * Holds the share request that sendRequest serializes, made of a scene and a ShareMessage.
 */
package com.briretix.openapi.sdk.message;

import android.os.Bundle;
import android.util.Log;

import com.briretix.openapi.sdk.base.ShareObject;

public class BrireTixMessages {

	public static class BrireTixShareObject extends ShareObject {
		public static final int SCENE_SESSION = 0;

		public static final int SCENE_TIMELINE = 1;
		
        public int scene = -1;
        public ShareMessage message;

        @Override
        public boolean checkArgs()
        {
        	// Only 0 and 1 pass, and the default of -1 fails, so scene must be set before sending;
        	// the media object then decides the rest.
        	if (scene != SCENE_SESSION && scene != SCENE_TIMELINE){
        		Log.e(BrireTixMessages.class.getName(), "scene not set");
        		return false;
        	}
        	return message.mediaObject.checkArgs();
        }
        
		@Override
		public void fromBundle(Bundle bundle) {
		}

		@Override
		public void toBundle(Bundle bundle) {
			bundle.putInt("scene",scene);
			bundle.putString("title",message.title);
			bundle.putString("description",message.description);
			bundle.putByteArray("thumbData", message.thumbData);
			// The media-specific keys are written by the media object's fromBundle; for
			// WebpageMessage that adds weburl and type.
			message.mediaObject.fromBundle(bundle);
		}
		
		@Override
		public int getType()
		{
			// Returns the scene (0 or 1), not one of the media type constants.
			return scene;
		}

	}
}
