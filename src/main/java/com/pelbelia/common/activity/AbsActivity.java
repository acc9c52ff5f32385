/*
 * Inflates the subclass's layout, sets mContext, then calls main, where subclasses do their setup;
 * it also throttles clicks and writes the titleView text.
 */
package com.pelbelia.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelbelia.common.R;

public abstract class AbsActivity extends AppCompatActivity {

    private static final long CLICK_INTERVAL = 500;
    protected Context mContext;
    /**
     * Starts one interval back, so the first canClick passes even when uptime is under 500 ms.
     */
    private long mLastClickTime = -CLICK_INTERVAL;

    protected abstract int getLayoutId();

    protected abstract void main();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        main();
    }

    /**
     * False for a tap under 500 ms after the last accepted one; a rejected tap does not move the
     * window.
     */
    protected boolean canClick() {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < CLICK_INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.titleView)).setText(title);
    }
}
