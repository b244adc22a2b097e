/*
 * Loads the course list once and shows each course name as a cell of a grid; tapping a cell opens
 * CourseItemActivity for that course. getJsonText sends the GET on a background thread and reports
 * the outcome to a main-thread Handler through a Message code. On success the handler parses the
 * data array into datas, and only then creates and attaches MyAdapter. The back icon finishes the
 * screen through onClick.
 */
package com.example.open;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.CourseBean;
import com.example.global.Constant;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 班级课程
 */
public class OpenkcActivity extends Activity implements OnClickListener,
        OnItemClickListener {

    private TextView tvTitle;
    private ImageView shooll_GK;
    private GridView mGridView;
    private MyAdapter adapter;
    private ArrayList<CourseBean> datas;
    private ImageView ivBack;
    private ObjectMapper om;
    /**
     * Last raw reply and its code, written by the background thread.
     */
    private String result, code;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private String contentName;
    private int contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.openkc);
        om = new ObjectMapper();
        datas = new ArrayList<CourseBean>();

        initView();

        // The grid has no adapter until the first successful reply, so a failed load leaves it
        // blank.
        getJsonText();

        shooll_GK.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_openkc_title);
        shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
        mGridView = (GridView) findViewById(R.id.gv_openkc);
    }

    @Override
    public void onClick(View arg0) {
        // Only the back icon's id is handled; any other id does nothing.
        switch (arg0.getId()) {
            case R.id.shooll_GK:
                finish();
                break;
        }

    }

    // 有返回值的线程要放到handler里面处理数据
    private void getJsonText() {
        Handler handler = new Handler() {
            JSONObject jsonObject2;

            @Override
            public void handleMessage(Message msg) {
                // 7 carries the raw JSON of a reply whose code was "200", 6 any other code, 9 a
                // null reply (no toast), and 10 an exception while reading it.
                if (msg.what == 7) {
                    String result = msg.obj.toString();

                    try {
                        jsonObject = new JSONObject(result);

                        jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject2 = (JSONObject) jsonArray.opt(i);
                            // A missing id or name throws JSONException; rows already added stay
                            // in datas, but the adapter below is then never created.
                            contentId = (Integer) jsonObject2.get("id");
                            contentName = (String) jsonObject2.get("name");

                            datas.add(new CourseBean(contentId, contentName));

                        }

                        // Created only after parsing, so the grid shows the whole list at once;
                        // getJsonText runs once per onCreate, so this happens at most once.
                        adapter = new MyAdapter();
                        mGridView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6) {
                    Toast.makeText(OpenkcActivity.this, "帐号或密码错误",
                            Toast.LENGTH_SHORT).show();
                }
                // 由网络或者网址引起的
                else if (msg.what == 10) {
                    Toast.makeText(OpenkcActivity.this, "忘了联网了吧",
                            Toast.LENGTH_SHORT).show();
                }
            }

            ;
        };

        // 联网查询通告文件
        new Thread() {
            @Override
            public void run() {

                // Read on the background thread; "0" is sent when no uid is stored.
                SharedPreferences sp = getSharedPreferences("UserId",
                        MODE_PRIVATE);
                String uid = sp.getString("uid", "0");

                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

                params.add(new BasicNameValuePair("db", Constant.db));
                params.add(new BasicNameValuePair("uid", uid));

                // Blocking GET, which is why the whole request runs off the main thread.
                result = Tools.sendGet(Constant.course, params);
                Message message = new Message();
                try {
                    if (result != null) {
                        JsonNode rootNode = om.readTree(result);
                        // A reply without a code field makes get return null, and the exception
                        // from asText lands in the catch as code 10.
                        code = rootNode.get("code").asText();

                        if (code.equals("200")) {
                            message.what = 7;
                            message.obj = result;

                        } else {
                            message.what = 6;
                        }
                    } else {
                        message.what = 9;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 10;
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return datas.size();
        }

        @Override
        public Object getItem(int arg0) {

            return datas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Inflates a fresh cell on every call and ignores the recycled arg1, so no cell view
            // is reused.
            View item_gridView = View.inflate(getApplicationContext(),
                    R.layout.item_grid_open, null);
            TextView btn = (TextView) item_gridView.findViewById(R.id.btn_item_grid_open);
            btn.setText(datas.get(arg0).name);

            return item_gridView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this,
                CourseItemActivity.class);
        // The GridView has no header rows, so position indexes datas directly; only the course id
        // is passed on, under the key "datas".
        intent.putExtra("datas", datas.get(position).id);
        startActivity(intent);

    }

}
