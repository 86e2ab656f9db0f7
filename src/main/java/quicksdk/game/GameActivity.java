/*
 * Demo screen with a column of buttons for login, logout, the exit dialog, data submission,
 * payment and a package-data lookup. Each button calls the matching static SDKBridge method. The
 * activity stores itself in a static field, because SDKBridge posts its work to this activity's UI
 * thread. Every lifecycle and result callback is forwarded to SDKBridge after the framework's own
 * handling. initDemo sets the static field in onCreate before SDKBridge.onCreate runs.
 */
package quicksdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Demo主界面 */
public class GameActivity extends Activity {
    /**
     * Holds the most recently created instance. SDKBridge's UI-thread helper reads it, and it
     * stays null until the first onCreate.
     */
    private static Activity sActivity = null;

    public static Activity getContext() {
        return sActivity;
    }

    private void initDemo() {
        // Set first, so any SDKBridge call from this point on has an activity to post to.
        sActivity = this;

        // Window features must be requested before any content view is added, which
        // createLinearLayout does next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout linearLayout = createLinearLayout();
        createButton(linearLayout, "登录", new OnClickListener() {
            public void onClick(View v) {
                SDKBridge.doLogin();
            }
        });
        createButton(linearLayout, "注销", new OnClickListener() {
            public void onClick(View v) {
                SDKBridge.doLogout();
            }
        });
        createButton(linearLayout, "退出对话框", new OnClickListener() {
            public void onClick(View v) {
                SDKBridge.doExitGame();
            }
        });
        // The keys here are exactly the nine that SDKBridge.doSubmitData reads. If one is missing,
        // that method logs a JSONException and submits nothing.
        createButton(linearLayout, "提交游戏数据", new OnClickListener() {
            public void onClick(View v) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("account", "player01");
                    js.put("server_id", "123");
                    js.put("server_name", "哈哈哈");
                    js.put("role_id", "1234");
                    js.put("role_name", "好好好好");
                    js.put("role_level", "54");
                    js.put("union_id", "5678");
                    js.put("union_name", "旅团");
                    js.put("vip", "10");
                    String data = js.toString();
                    SDKBridge.doSubmitData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // All values are strings except ratio, an int. SDKBridge reads every key with getString,
        // which turns 10 into "10" before parsing. money "10.00" becomes 10.0, and product_no
        // "100" becomes the amount.
        createButton(linearLayout, "支付", new OnClickListener() {
            public void onClick(View v) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("product_name", "元宝");
                    js.put("product_no", "100");
                    js.put("account", "player01");
                    js.put("server_id", "123");
                    js.put("server_name", "哈哈哈");
                    js.put("role_id", "1234");
                    js.put("role_name", "好好好好");
                    js.put("role_level", "54");
                    js.put("union_id", "5678");
                    js.put("union_name", "旅团");
                    js.put("vip", "10");
                    js.put("describe", "10元购买100个元宝");
                    // A random UUID gives every click its own order number.
                    js.put("cpOrder", "" + UUID.randomUUID());
                    js.put("money", "10.00");
                    js.put("ratio", 10);
                    js.put("extStr", "");
                    String data = js.toString();
                    SDKBridge.doPay(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        createButton(linearLayout, "获取APK包数据", new OnClickListener() {
            public void onClick(View v) {
                // Reaches Utils.getIMEI through SDKBridge, so the toast shows an empty value when
                // the device id is unavailable.
                String data = SDKBridge.getPackageData("imei");
                Toast.makeText(GameActivity.this, "data: " + data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(0xffffffff);
        // Uses addContentView to fill the whole window; the buttons are added to this layout
        // afterwards.
        this.addContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    private void createButton(ViewGroup linearLayout, String name, final OnClickListener listener) {
        Button button = new Button(this);
        button.setText(name);
        button.setTextSize(20);
        button.setOnClickListener(listener);
        // Each button is full width with its natural height, stacked in the order it is created.
        linearLayout.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDemo();

        // Comes after initDemo, so the static activity field is already set when the SDK starts.
        SDKBridge.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Each lifecycle override calls super first, then hands the same activity to SDKBridge.
        super.onStart();
        SDKBridge.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKBridge.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKBridge.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKBridge.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKBridge.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKBridge.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKBridge.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are passed through unchanged.
        SDKBridge.onActivityResult(this, requestCode, resultCode, data);
    }
}
