/*
 * Screen with just a title bar; forward puts the firstLogin flag in the Intent, and AppTest
 * expects this screen after a successful bind.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

public class RecommendActivity extends AbsActivity {

    public static void forward(Context context, boolean firstLogin) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("firstLogin", firstLogin);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_title;
    }

    @Override
    protected void main() {
        setTitle("推荐");
    }
}
