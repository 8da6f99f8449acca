// Stand-in for smscodereader (swarajsaaj): the callback that gets an SMS body, written from this
// app's calls (LoginActivity implements otpReceived).
package swarajsaaj.smscodereader.interfaces;

public interface OTPListener {
    void otpReceived(String messageText);
}
