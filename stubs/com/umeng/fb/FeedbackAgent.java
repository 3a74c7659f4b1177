/*
 * Stand-in for Umeng's feedback service (a server that can't be had here): a plain stand-in.
 * sync() has nothing to fetch; startFeedbackActivity() says in a toast that the service is absent.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "Feedback service stand-in: not available in this build", Toast.LENGTH_SHORT).show();
	}
}
