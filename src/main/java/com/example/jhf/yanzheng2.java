/*
 * Second registration step: takes the phone number passed from yanzheng1, validates a password and
 * its confirmation, and submits both to a remote registration service on a background thread. The
 * complete button runs isPasswordRight and then isPasswordAgr, and starts getJsonText only when
 * both pass. The request thread stores the response's code field in the code field and then posts
 * a message. The main-thread handler reads that field to open IndexActivity and finish, or to show
 * a message for an already-registered account or for any other outcome.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import zalvoza.zonuo.R;

/**
 * 用户注册界面2
 *
 */
@SuppressLint("DefaultLocale")
public class yanzheng2 extends Activity {

    private ImageView back; // 返回
    private EditText signPassword; // 密码
    private EditText surePassword; // 确认密码
    private Button complete; // 完成
    private String signPasswordStr = ""; // 密码字符
    private String surePasswordStr = ""; // 确认密码字符
    private String verCodePone; // 短信验证码

    private String phoneNumStr;// 电话号码字符串值

    private String resultStr;

    /**
     * Set on the request thread from the response and read by the handler after the message
     * arrives.
     */
    private String code;
    private ObjectMapper om = new ObjectMapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yanzhengtwo);
        back = (ImageView) findViewById(R.id.setP_mesBack);
        signPassword = (EditText) findViewById(R.id.sign_password);
        surePassword = (EditText) findViewById(R.id.sure_password);
        complete = (Button) findViewById(R.id.sign_complete);
        // This key must match the extra written by yanzheng1. It is null if the activity was
        // started without it.
        phoneNumStr = getIntent().getStringExtra("ihone_Nab");

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPasswordRight runs first because it fills signPasswordStr, which isPasswordAgr
                // compares against, and && skips the second check when the first fails.
                if (isPasswordRight() && isPasswordAgr()) {
                    getJsonText();
                }
            }
        });
    }

    // 注册
    private void signUp() {
        if (isPasswordRight() && isPasswordAgr()) {
            getJsonText();
            if ("200".equals(code)) {
                startActivity(new Intent(this, MainActivity.class));
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
            } else if ("300".equals(code)) {
                Toolss.disInfo(getApplicationContext(), "改账号已经被注册");
            } else {
                Toolss.disInfo(getApplicationContext(), "注册失败");
            }
        }
    }

    // 密码格式验证
    private boolean isPasswordRight() {
        boolean result = false;
        // The password is trimmed and lowercased before the pattern check and before it is sent,
        // so uppercase letters reach the server as lowercase.
        signPasswordStr = signPassword.getEditableText().toString().trim()
                .toLowerCase();
        // Allows 6 to 16 letters, digits or underscores. For example, abc_123 passes, while abc12
        // (five characters) and abc-123 fail.
        Pattern p = Pattern.compile("^[0-9A-Za-z_]{6,16}$");
        Matcher m = p.matcher(signPasswordStr);
        if ("".equalsIgnoreCase(signPasswordStr)) {
            signPassword.setError("请输入密码");
        } else if (!m.matches()) {
            signPassword.setError("密码必须为6-16位字母、数字、下划线组成");
        } else {
            result = true;
        }
        return result;
    }

    // 验证密码
    private boolean isPasswordAgr() {
        // Starts true, and only a mismatch turns it false. The comparison ignores case, and both
        // sides are already lowercased.
        boolean result = true;
        surePasswordStr = surePassword.getEditableText().toString().trim()
                .toLowerCase();
        if (!signPasswordStr.equalsIgnoreCase(surePasswordStr)) {
            surePassword.setError("两次输入的密码不一致！");
            result = false;
        }
        return result;
    }

    @SuppressLint("HandlerLeak")
    private void  getJsonText() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    // The handler ignores msg.what and decides from the shared code field, which
                    // the request thread sets before sending the message. A null code goes to the
                    // last branch.
                    if ("200".equals(code)) {
                        startActivity(new Intent(yanzheng2.this, IndexActivity.class));
                        Toast.makeText(yanzheng2.this, "注册成功", Toast.LENGTH_SHORT)
                                .show();
                        // Finishing drops this screen, so pressing back in IndexActivity does not
                        // return to it.
                        finish();
                    } else if ("300".equals(code)) {
                        Toolss.disInfo(getApplicationContext(), "改账号已经被注册");
                    } else {
                        Toolss.disInfo(getApplicationContext(), "注册失败");
                    }


            }
        };
        new Thread() {
            @Override
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("db", Constant.db));
                params.add(new BasicNameValuePair("login", phoneNumStr));
                // The confirmation field is the one sent, and isPasswordAgr has already required
                // it to equal signPasswordStr, ignoring case.
                params.add(new BasicNameValuePair("password", surePasswordStr));
                String result = Tools.sendGet(
                        "http://203.0.113.1:8089/mobile/register", params);
                Message message = new Message();
                try {
                    // The what values 7, 11, 9 and 10 follow yanzheng1, but the handler here does
                    // not read them.
                    if (result != null) {
                        JsonNode rootNode = om.readTree(result);
                        code = rootNode.get("code").asText();
                        if (code.equals("200")) {
                            message.what = 7;
                            message.obj = result;
                        } else if (code.equals("300")) {
                            message.what = 11;
                        }
                    } else {
                        message.what = 9;
                    }
                    // 把消息发送到主线程，发送完消息之后，handler接受到消息
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed, or that has no code field, ends here with
                    // what set to 10.
                    message.what = 10;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
