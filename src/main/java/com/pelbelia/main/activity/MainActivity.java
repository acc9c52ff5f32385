/*
 * Home screen with only the title bar, titled in main; forward starts it from any Context.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

public class MainActivity extends AbsActivity {

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // The shared title layout holds the titleView that setTitle writes.
        return R.layout.view_title;
    }

    @Override
    protected void main() {
        setTitle("首页");
    }
}
