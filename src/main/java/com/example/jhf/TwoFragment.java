/*
 * Shows a class-space menu as a list of five rows and opens a separate activity for whichever row
 * is tapped, but only after a confirmation check against shared preferences. onCreateView builds
 * the row maps with initData, hands them to CPAdapter and installs the click listener. confirmed()
 * is re-read on every tap and whenever the fragment becomes visible. An unconfirmed tap shows a
 * prompt dialog and hides and disables the list, and onHiddenChanged brings the list back once
 * either preference reports confirmation.
 */
package com.example.jhf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.space.ClassAlbum;
import com.example.space.ClassBlogActivity;
import com.example.space.ClassHomeWork;
import com.example.space.ClassNumber;
import com.example.space.ClassQuestionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalvoza.zonuo.R;

/**
 * 班级空间的fragment
 */
public class TwoFragment extends Fragment {

    private ListView mListView;
    private Context context;
    private CPAdapter cpAdapter;
    private ArrayList<Map<String, Object>> data;
    /**
     * Row titles. Their order sets the list order, and each string is also what onItemClick
     * matches against, so a title renamed here needs its equals check changed too.
     */
    private String[] titles = {"班级博客", "教师成员", "班级相册", "作业", "知识回答"};
    /**
     * Read by index alongside titles in initData, so it must be at least as long as titles or an
     * ArrayIndexOutOfBoundsException follows.
     */
    private int[] icons = {1, 2, 3, 4, 5};
    /**
     * Only element 0 is read, so every row gets the same drawable.
     */
    private int[] arrows = {R.drawable.class_xye,};
    /**
     * Hold the values read by the latest confirmed() call and are overwritten each time.
     */
    private String ifConfirm,ifLoadConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host activity is the Context for the adapter, the dialog and the intents, and it is
        // captured here so the listener created later can use it.
        context = getActivity();
        View view = inflater.inflate(R.layout.classspace, container, false);
        mListView = (ListView) view.findViewById(R.id.lvcp);
        // initData runs before setAdapter, so the adapter starts with all five rows and the given
        // item layout.
        cpAdapter = new CPAdapter(context, initData(), R.layout.classpaceitem);
        mListView.setAdapter(cpAdapter);
        // The listener needs mListView, so it is attached only after the view has been found.
        initItemClick();

        return view;
    }

    /**
     * Builds one map per title with three keys: the icon number, the shared arrow drawable and the
     * title string that onItemClick reads back.
     */
    private List<Map<String, Object>> initData() {
        data = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("图标", icons[i]);
            item.put("项目", arrows[0]);
            item.put("进入", titles[i]);
            data.add(item);
        }
        return data;
    }

    /**
     * True when either the user or the confirm preference file holds an isConfirm value other than
     * the string false. A missing key defaults to false, so user=false with confirm=true gives
     * true, and the result is false only when both are missing or false.
     */
    private boolean confirmed() {
        ifConfirm = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("isConfirm", "false");
        ifLoadConfirm = getActivity().getSharedPreferences("confirm", Context.MODE_PRIVATE).getString("isConfirm", "false");
        return !(ifConfirm.equals("false")&&ifLoadConfirm.equals("false"));
    }

    // 在个人中心认证之后回到本页，列表重新显示
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is shown again only when the fragment is becoming visible and is confirmed, so
        // a still-unconfirmed user keeps the list hidden by an earlier tap.
        if (!hidden && confirmed()) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setEnabled(true);
        }
    }

    public void initItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The check runs on each tap, so a confirmation saved elsewhere takes effect
                // without recreating the fragment.
                if (!confirmed()) {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("您还未认证，请去个人中心进行验证")
                            .show();
                    Window window = dialog.getWindow();
                    // The size is set in pixels on the dialog's window after show() has returned.
                    window.setLayout(600, 300);
                    // Hiding and disabling the list blocks further taps until onHiddenChanged sees
                    // a confirmed state.
                    mListView.setVisibility(View.GONE);
                    mListView.setEnabled(false);
                }else  {
                    // The cast expects the adapter to return the HashMap built in initData for
                    // this position.
                    HashMap map = (HashMap) mListView.getItemAtPosition(arg2);
                    // The title picks the activity to open. The checks are separate ifs, but
                    // because the titles are distinct at most one of them matches.
                    String title = (String) map.get("进入");
                    if (title.equals("班级博客")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassBlogActivity.class);
                        startActivity(intent);
                    }
                    if (title.equals("教师成员")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassNumber.class);
                        startActivity(intent);
                    }
                    if (title.equals("班级相册")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassAlbum.class);
                        startActivity(intent);
                    }
                    if (title.equals("作业")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassHomeWork.class);
                        startActivity(intent);
                    }
                    if (title.equals("知识回答")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClassQuestionActivity.class);
                        startActivity(intent);
                    }
                }

            }

        });
    }
}
