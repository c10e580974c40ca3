/*
 * Redraws its EmotionCardView on the handler's thread when a message with what 0 or 1 arrives;
 * other codes are ignored.
 */
package com.pritevik.emotion.cardedit.view;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
  final EmotionCardView view;

  RefreshHandler(EmotionCardView emotionCardView)
  {
    this.view = emotionCardView;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch(message.what)
    {
    case 0:
        this.view.invalidate();
    	break;
    case 1:
    	this.view.invalidate();
    	break;
    }
    
  }
}
