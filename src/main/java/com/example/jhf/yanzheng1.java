/*
 * First registration step: checks a mobile number's format, asks a remote service on a background
 * thread to send a verification code, and moves on only when the typed code equals the one in the
 * service's response. A tap on getVerCode validates the number, starts the request, locks the
 * number field and starts a 60-second countdown. The countdown updates the button once per second
 * through the handler field. The request's result comes back through a separate local Handler,
 * which stores the returned code or shows a toast. The complete button compares the input with
 * that stored code and, on a match, passes the number to yanzheng2 and closes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 用户注册界面1
 *
 */
public class yanzheng1 extends Activity implements View.OnClickListener {

    private EditText phoneNum; // 电话号码
    private EditText verCode; // 验证码
    private Button getVerCode; // 获取验证码
    private Button complete; // 完成填写
    private ImageView ivBack;// 返回关闭
    private String phoneNumStr = ""; // 电话号码字符串值
    private String verCodeStr = ""; // 验证码字符串值
    private TextView verResult; //验证码提示
    /**
     * Code taken from data.verificationCode in a successful response. It stays empty until then,
     * so before a response arrives any non-empty input fails the comparison.
     */
    private String verCodeStrback = "";

    // 倒计时
    private Timer timer;
    private TimerTask timerTask;

    // JSON
    private ObjectMapper om = new ObjectMapper();
    /**
     * Written on the request thread with the response's code field.
     */
    private String code;

    /**
     * Runs on the main thread and receives the countdown ticks, with msg.what carrying the
     * remaining seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Values 60 down to 0 update the label. The first negative value, -1 on the 62nd tick,
            // restores the button and stops the timer, so the countdown ends about 61 seconds
            // after it starts.
            if (msg.what >= 0) {
                getVerCode.setText("(" + msg.what + "秒)");
            } else {
                getVerCode.setClickable(true);
                getVerCode.setText("获取验证码");
                // Cancelling both stops further ticks. A cancelled Timer cannot be rescheduled,
                // which is why startCountdown builds a new one each time.
                timer.cancel();
                timerTask.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yanzhengone);
        phoneNum = (EditText) findViewById(R.id.ver_phone);
        verCode = (EditText) findViewById(R.id.verCode);
        getVerCode = (Button) findViewById(R.id.getVerCode);
        complete = (Button) findViewById(R.id.ver_next);
        verResult=(TextView)findViewById(R.id.ver_result);
        ivBack = (ImageView) findViewById(R.id.ver_mesBack);
        getVerCode.setOnClickListener(this);
        initCompleteButton();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.getVerCode) {
            if (isPhoneRight()) {
                // 获取JSON数据
                getJsonText();
                // The number field is locked so the number sent to the service stays the one later
                // passed to yanzheng2.
                phoneNum.setEnabled(false);
                complete.setClickable(true);
                // The countdown starts as soon as the request thread is launched and does not wait
                // for the response.
                startCountdown(phoneNumStr); // 开始倒计时
                verResult.setVisibility(View.VISIBLE);
            }


        }
    }

    private void initCompleteButton(){
        complete.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View arg0) {
                // The input is trimmed and lowercased, then compared exactly with verCodeStrback,
                // which is stored as received.
                verCodeStr = verCode.getEditableText().toString().trim()
                        .toLowerCase();
                if ("".equalsIgnoreCase(verCodeStr)) {
                    verCode.setError("请先输入验证码！");
                } else if (verCodeStr.equals(verCodeStrback)) {
                    Intent intent = new Intent(yanzheng1.this, yanzheng2.class);
                    // This extra key must match the one yanzheng2 reads in onCreate.
                    intent.putExtra("ihone_Nab", phoneNumStr);
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so pressing back in
                    // yanzheng2 skips it.
                    finish();
                }
                else {
                    verCode.setError("验证码输入错误！");
                }
            }
        });
    }


    // 手机号验证
    private boolean isPhoneRight() {
        boolean result = false;
        phoneNumStr = phoneNum.getEditableText().toString().trim();
        // Accepts 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5-9,
        // followed by eight more digits. For example, 13812345678 matches and 14012345678 does
        // not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNumStr);
        // Empty input gets its own message before the pattern is checked, and result stays false
        // in both error branches.
        if ("".equalsIgnoreCase(phoneNumStr)) {
            phoneNum.setError("请先输入您的手机号！");
        } else if (!m.matches()) {
            phoneNum.setError("请确认您输入了正确的手机号！");
        } else {
            result = true;
        }
        return result;
    }

    // 60秒倒计时，期间禁止重新获取验证码
    private void startCountdown(String phoneNum) {
        getVerCode.setClickable(false);
        timer = new Timer();
        timerTask = new TimerTask() {
            // The counter lives inside the task, and each run sends it and then decrements it, so
            // the first message carries 60.
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                handler.sendMessage(msg);
            }
        };
        // The first run is immediate, then one runs every 1000 ms on the timer's own thread, and
        // each tick reaches the main thread through handler.
        timer.schedule(timerTask, 0, 1000);
    }

    @SuppressLint("HandlerLeak")
    private void getJsonText() {
        // This local Handler hides the handler field. The request thread posts to it, and it
        // branches on msg.what: 7 for success, 11 for a server error, 9 for no response and 10 for
        // an exception.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 获取信息
                if (msg.what == 7) {
                    String result = msg.obj.toString();
                    JSONObject dataObject;
                    try {
                        dataObject = new JSONObject(result)
                                .getJSONObject("data");
                        // Stores the code that the complete button will check against.
                        verCodeStrback = (String) dataObject
                                .get("verificationCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 11) {
                    String result = msg.obj.toString();
                    JSONObject dataObject;
                    String error = null;
                    try {
                        dataObject = new JSONObject(result)
                                .getJSONObject("data");
                        error = (String) dataObject.get("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast text comes from data.error in the response.
                    Toast.makeText(yanzheng1.this, error,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 9) {
                    Toast.makeText(yanzheng1.this, "网络中断", Toast.LENGTH_SHORT)
                            .show();
                } else if (msg.what == 10) {
                    Toast.makeText(yanzheng1.this, "忘了联网了吧", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                // Parameters for Tools.sendGet: the database name from Constant, the phone number
                // and a request type of register.
                params.add(new BasicNameValuePair("db", Constant.db));
                params.add(new BasicNameValuePair("phone", phoneNumStr));
                params.add(new BasicNameValuePair("type", "register"));
                String result = Tools
                        .sendGet(
                                "http://203.0.113.1:8089/send/verificationCode",
                                params);
                Message message = new Message();
                try {
                    // A null result means no response and maps to 9. A code other than 200 or 400
                    // leaves what at its default of 0, which the handler has no branch for.
                    if (result != null) {
                        JsonNode rootNode = om.readTree(result);
                        code = rootNode.get("code").asText();
                        if (code.equals("200")) {
                            message.what = 7;
                            message.obj = result;
                        } else if (code.equals("400")) {
                            message.what = 11;
                            message.obj = result;
                        }
                    } else {
                        message.what = 9;
                    }
                    // 把消息发送到主线程，发送完消息之后，handler接受到消息
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while parsing, including a response without a code field, is
                    // reported as 10.
                    message.what = 10;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

}
