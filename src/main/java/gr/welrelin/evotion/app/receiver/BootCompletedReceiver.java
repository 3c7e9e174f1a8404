/*
 * Receives broadcasts and does nothing with them; its onReceive body is empty.
 */
package gr.welrelin.evotion.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
