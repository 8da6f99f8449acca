// Stand-in for smscodereader (swarajsaaj): an SMS receiver, written from this app's calls
// (OtpReader.bind(listener, sender)). The app manifest registers it for
// android.provider.Telephony.SMS_RECEIVED; each message whose originating address contains the
// bound sender has its body passed to the bound listener.
package swarajsaaj.smscodereader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import swarajsaaj.smscodereader.interfaces.OTPListener;

public class OtpReader extends BroadcastReceiver {

    private static OTPListener otpListener;
    private static String receiverString;

    public static void bind(OTPListener listener, String sender) {
        otpListener = listener;
        receiverString = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (otpListener == null || receiverString == null) return;
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) return;
        for (SmsMessage sms : messages) {
            String from = sms == null ? null : sms.getOriginatingAddress();
            if (from != null && from.contains(receiverString)) {
                otpListener.otpReceived(sms.getMessageBody());
            }
        }
    }
}
