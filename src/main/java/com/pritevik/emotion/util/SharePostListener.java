/*
 * Reacts to the stages of a social share post. It may show a toast when the post starts, and on
 * completion it shows a result message. On success it also records statistics events built from
 * the share parameters.
 */
package com.pritevik.emotion.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.statistics.StatisticsData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class SharePostListener implements SocializeListeners.SnsPostListener {
	final SHARE_MEDIA media;
	final Context context;
	final ShareHelper.ShareParams shareInfo;

	SharePostListener(SHARE_MEDIA media, Context context, ShareHelper.ShareParams shareInfo) {
		this.media = media;

		this.context = context;

		this.shareInfo = shareInfo;
	}

	@Override
	public void onStart() {
		// Only Renren and Sina posts get a start notice; other platforms start without one.
		if (media == SHARE_MEDIA.RENREN || media == SHARE_MEDIA.SINA) {
			Resources resource = context.getResources();
			String shareStartMsg = resource.getString(R.string.emotion_shared_begin);
			Toast.makeText(context, shareStartMsg, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		if (eCode == 200) {
			String shareOkMsg = context.getResources().getString(R.string.emotion_shared_ok);
			Toast.makeText(context, shareOkMsg, Toast.LENGTH_SHORT).show();

			Expression editInfo = shareInfo.editInfo;
			if (editInfo != null) {
				// Event 12 carries the card's two orders joined by a dot; for example, orderX 3
				// and orderY 5 give "3.5". It is skipped when no card is attached, while event 11
				// below is sent on every success.
				StatisticsData.sendDataWithExtra(context,
						12,
						shareInfo.getType(),
						editInfo.getOrderX() + "." + editInfo
								.getOrderY());
			}

			StatisticsData.sendDataWithExtra(context, 11, shareInfo.getType(),
					shareInfo.getTitle());
			Log.v("shared ok", "yes");
		} else if (eCode != 40000) {
			if (platform == SHARE_MEDIA.QQ) {
				ShareHelper.showQqShareError(context);
			} else {
				String shareError = context.getResources().getString(R.string.emotion_shared_error);
				Toast.makeText(context, shareError, Toast.LENGTH_SHORT).show();
			}

		}
	}
}
