/*
 * Shows the downloader's current message as a short toast when a message with what equal to 1
 * arrives; other codes are ignored.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadToastHandler extends Handler
{

	private final Context context;
	final MultiThreadDownloader downloader;
	DownloadToastHandler(MultiThreadDownloader obj, Context context)
    {
		downloader = obj;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                // The text is read when the message is handled, not when it was sent.
                Toast.makeText(context.getApplicationContext(),
                		downloader.message, Toast.LENGTH_SHORT).show();
        }
    }


}
