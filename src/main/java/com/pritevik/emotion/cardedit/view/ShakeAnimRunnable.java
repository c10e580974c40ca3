/*
 * Shakes an EmotionCardView's anchor point left and right on the thread that runs it, sending
 * message 1 to the view's handler after each step. After the last step it puts the anchor back on
 * the centre point, sends one more message and sets isShakeStopped.
 */
package com.pritevik.emotion.cardedit.view;

class ShakeAnimRunnable
  implements Runnable
{
  final EmotionCardView view;

  ShakeAnimRunnable(EmotionCardView emotionCardView)
  {
    this.view = emotionCardView;
  }

  /**
   * Sleeps between steps, so it must run off the UI thread. Redraws are posted through the view's
   * handler.
   */
  public void run()
  {
	// With no anchor point nothing moves and isShakeStopped is left as it was.
	if ((this.view.anchorPoint != null)) {
		// Starting at x 100, even steps add 15 and odd steps take 15 off, so x runs 115, 100, 115,
		// 100 and ends at 100.
		int i = 0;
		// Shake horizontally by alternating +/-15 steps
		while(i < 50)
		{
			// cos(PI*i) alternates +1 and -1, so x swings out and back. 50 steps of 10 ms take
			// about half a second.
			this.view.anchorPoint.x = (float) (this.view.anchorPoint.x + 15.0 * Math.cos(Math.PI * i));
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				// An interrupt is only logged; the loop goes on, so the shake cannot be cut short
				// this way.
				e.printStackTrace();
			}
			this.view.handler.obtainMessage(1).sendToTarget();
			i++;
		}
		// Snaps back to the exact center, dropping any floating-point drift.
		this.view.anchorPoint.x = this.view.centerPoint.x;
		this.view.handler.obtainMessage(1).sendToTarget();
		finishAnimation();
    }
    else
    {
    	return;
	}
  }

  private void finishAnimation()
  {
    // Set only after the final redraw message has gone out.
    this.view.isShakeStopped = true;
  }
}
