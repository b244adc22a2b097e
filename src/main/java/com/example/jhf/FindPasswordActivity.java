/*
 * Lets a user ask for a password-change verification code by phone number, then opens
 * ResetPassword with that code. A click on the submit button validates the entered number, which
 * also stores it in phoneNumStr. Only then does getJsonText start a worker thread that sends a GET
 * request and reports back to a main-thread Handler through a message code. The handler either
 * forwards the code and number to the next screen and closes, or shows a toast for a server error,
 * a null response or an exception.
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
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class FindPasswordActivity extends Activity implements View.OnClickListener {
    private EditText etFindPwd;
    private ImageView ivBack;
    private Button btnFindPwd;
    /* jackson解析json数据 */
    private ObjectMapper om = new ObjectMapper();
    private String str;
    /**
     * Value of the response's code field, written on the worker thread.
     */
    private String code;
    /**
     * Holds the returned verification code on success, or the server's error text on failure.
     */
    private String verCodeStrback;
    /**
     * Set by isPhoneRight and read later by the worker thread, so validation must run before a
     * request is sent.
     */
    private String phoneNumStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_password);
        initView();
        btnFindPwd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initView() {
        etFindPwd = (EditText) findViewById(R.id.et_find_pwd);
        btnFindPwd = (Button) findViewById(R.id.btn_find_pwd);
        ivBack = (ImageView) findViewById(R.id.ver_mesBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ver_mesBack:
                finish();
                break;
            case R.id.btn_find_pwd:
                // When isPhoneRight fails it has already set an inline error on the field; the
                // toast is an extra message.
                if (isPhoneRight()) {
                    getJsonText();
                } else {
                    Toolss.disInfo(getApplicationContext(), "手机号有无吴");
                }
                break;
        }
    }

    /* 验证手机的合法性 */
    private boolean isPhoneRight() {
        boolean isRight = false;
        phoneNumStr = etFindPwd.getEditableText().toString().trim();
        // Accepts exactly 11 digits whose first three are 13 plus any digit, 15 plus any digit but
        // 4, or 18 plus 0 or 5 to 9; for example 13812345678 passes while 14812345678 fails at the
        // prefix.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNumStr);
        // An empty field is checked first so it gets its own prompt rather than the format
        // message.
        if ("".equalsIgnoreCase(phoneNumStr)) {
            etFindPwd.setError("请先输入您的手机号！");
        } else if (!m.matches()) {
            etFindPwd.setError("请确认您输入了正确的手机号！");
        } else {
            isRight = true;
        }
        return isRight;
    }

    @SuppressLint("HandlerLeak")
    private void getJsonText() {
        // Created on the main thread in onClick, so handleMessage runs there and may touch views
        // and start activities; the codes it handles match those the worker sets below.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0x07) {
                    str = msg.obj.toString();
                    try {
                        JSONObject newjObject = new JSONObject(str);
                        JSONObject jsonObj3 = newjObject
                                .getJSONObject("data");
                        // A missing data object or verificationCode key throws JSONException,
                        // which is only logged, so the screen stays open.
                        verCodeStrback = (String) jsonObj3.get("verificationCode");
                        Intent intent = new Intent(
                                FindPasswordActivity.this, ResetPassword.class);
                        // The reset screen receives the code and phone number under these two
                        // keys.
                        intent.putExtra("ihone_idback", verCodeStrback);
                        intent.putExtra("ihone_Nab", phoneNumStr);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 0x0b) {
                    str = msg.obj.toString();
                    try {
                        JSONObject newjObject = new JSONObject(str);
                        JSONObject jsonObj3 = newjObject
                                .getJSONObject("data");
                        // If parsing fails here, the toast below still runs and shows whatever
                        // verCodeStrback held before.
                        verCodeStrback = (String) jsonObj3.get("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(FindPasswordActivity.this, verCodeStrback,
                            Toast.LENGTH_SHORT).show();

                } else if (msg.what == 9) {
                    Toast.makeText(FindPasswordActivity.this, "网络中断",
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 0x0a) {
                    Toast.makeText(FindPasswordActivity.this, "忘了联网了吧",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        new Thread() {
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("db", Constant.db));
                params.add(new BasicNameValuePair("phone", phoneNumStr));
                params.add(new BasicNameValuePair("type", "changePwd"));
                // Blocking network call, run off the main thread; a null result is reported as
                // message 9.
                String result = Tools.sendGet(Constant.verificationCodechange, params);
                Message message = new Message();
                try {
                    if (result != null) {
                        // The body is parsed once with Jackson just to read code; the raw text is
                        // forwarded and parsed again in the handler.
                        JsonNode node = om.readTree(result);
                        // A body without a code field makes get return null, so asText throws and
                        // the catch below reports it as 0x0a.
                        code = node.get("code").asText();
                        if (code.equals("200")) {
                            message.what = 0x07;
                            message.obj = result;
                        } else {
                            message.what = 0x0b;
                            message.obj = result;
                        }

                    } else {
                        message.what = 9;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including non-JSON text, ends here, and the handler shows
                    // the offline toast.
                    message.what = 0x0a;
                    handler.sendMessage(message);
                }
            }

            ;
        }.start();
    }
}
