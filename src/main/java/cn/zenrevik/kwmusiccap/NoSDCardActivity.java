package cn.zenrevik.kwmusiccap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.base.util.ToastUtil;

/**
 * Shown by the launch screen when there is no storage card: the songs and caches live there.
 * "重试" starts the launch screen again once a card is in; "退出" closes.
 */
public class NoSDCardActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);

        TextView message = new TextView(this);
        message.setText("未检测到SD卡，请插入SD卡后重试");
        message.setTextColor(Color.WHITE);
        message.setTextSize(22);
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button retry = new Button(this);
        retry.setText("重试");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    startActivity(new Intent(NoSDCardActivity.this, WelcomeActivity.class));
                    finish();
                } else {
                    ToastUtil.showDefault("仍未检测到SD卡");
                }
            }
        });
        buttons.addView(retry);
        Button exit = new Button(this);
        exit.setText("退出");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttons.addView(exit);
        root.addView(buttons);

        setContentView(root);
    }
}
