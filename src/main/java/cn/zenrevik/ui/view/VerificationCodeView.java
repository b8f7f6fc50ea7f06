package cn.zenrevik.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get code" button of the phone login: after a code was requested (start) it is disabled
 * and counts down 60 seconds, then shows its own text again and can be tapped once more.
 */
public class VerificationCodeView extends TextView {

    private static final long COUNT_DOWN_MS = 60 * 1000;

    private CharSequence idleText;
    private CountDownTimer timer;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the countdown; a countdown already running starts over.
     */
    public void start() {
        cancel();
        idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                timer = null;
                reset();
            }
        };
        setText(COUNT_DOWN_MS / 1000 + "s");
        timer.start();
    }

    /**
     * Stops a running countdown and makes the button usable again.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            reset();
        }
    }

    private void reset() {
        setText(idleText);
        setEnabled(true);
    }
}
