/*
 * Lets the user type a search keyword and keeps a history of up to five recent keywords in an
 * ACache entry under the key "outSellSearchKey". The list on screen is refreshed from that cache
 * by read() when the screen is created, on every resume and on every text change. save() writes a
 * keyword when a search starts, and clear() deletes the whole entry. A valid keyword is saved
 * before OutSellSearchListActivity is started with it under "KEY", so the history already includes
 * it when this screen resumes. Tapping a history row only fills the text box; the user still has
 * to press the search button.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.adapter.SearchHistoryAdapter;
import com.obtavan.jinzaizhijianwaimai.entity.SearchCacheEntity;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

/**
 * @explain:外卖首页搜索界面
 */
public class OutSellSearchActivity extends AppCompatActivity implements View.OnClickListener, SearchHistoryAdapter.onItemClickLis {
    private LinearLayout back_layout;
    private EditText search_edittext;
    private TextView choose_search_style_txt,search_txt,
            search_shop_clear_textview;
    private int search_style = 1;//搜索类型

    private LinearLayout search_hostory_layout;

    private ListView search_hostory_listview;

    private ACache mCache;

    private SearchCacheEntity cache;

    private SearchHistoryAdapter historyAdapter;

    private PopupWindow window;

    private Context context = this;

    /**
     * Adapter-backed list. It is cleared and refilled from the cache rather than replaced, because
     * the adapter holds this same instance.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * 搜索的关键字
     */
    private String searchKey = "";
    /**
     * 历史的key
     */
    private String key = "outSellSearchKey";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_search);

        context = this;

        // The cache must exist before initData and onResume, which both read history from it.
        mCache = ACache.get(this);

        initView();
        initData();
        initInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads history on every return to the screen. A missing cache entry hides the history
        // section, while a present entry shows it even if its list is empty.
        List<String> result = read();
        if (result == null) {
            search_hostory_layout.setVisibility(View.GONE);
        } else {
            search_hostory_layout.setVisibility(View.VISIBLE);
            historyList.clear();
            historyList.addAll(result);
            historyAdapter.notifyDataSetInvalidated();
            historyAdapter.notifyDataSetChanged();
        }

        historyAdapter.notifyDataSetInvalidated();
        historyAdapter.notifyDataSetChanged();
    }

    private void initView() {
        choose_search_style_txt =(TextView)findViewById(R.id.choose_search_style_txt);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        search_txt = (TextView) findViewById(R.id.search_txt);

        search_hostory_layout = (LinearLayout) findViewById(R.id.search_hostory_layout);

        search_hostory_listview = (ListView) findViewById(R.id.search_hostory_listview);

        search_shop_clear_textview = (TextView) findViewById(R.id.search_shop_clear_textview);

        back_layout = (LinearLayout) findViewById(R.id.back_layout);
    }

    private void initData() {
        // The adapter must be created here, before initInfo registers its item callback and before
        // onResume refreshes it.
        historyAdapter = new SearchHistoryAdapter(context, historyList);
        search_hostory_listview.setAdapter(historyAdapter);

        //初始化 历史记录
        List<String> result = read();
        if (result == null) {
            search_hostory_layout.setVisibility(View.GONE);
        } else {
            search_hostory_layout.setVisibility(View.VISIBLE);
            historyList.clear();
            historyList.addAll(result);
            historyAdapter.notifyDataSetInvalidated();
            historyAdapter.notifyDataSetChanged();
        }

    }

    private void initInfo() {
        back_layout.setOnClickListener(this);
        search_shop_clear_textview.setOnClickListener(this);
        search_txt.setOnClickListener(this);

        historyAdapter.setOnItemClick(this);


        //输入内容变化时刷新历史记录
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // History is re-read from the cache on every keystroke; the typed text does not
                // filter the list.
                List<String> result = read();
                if (result == null) {
                    search_hostory_layout.setVisibility(View.GONE);
                } else {
                    search_hostory_layout.setVisibility(View.VISIBLE);
                    historyList.clear();
                    historyList.addAll(result);
                    historyAdapter.notifyDataSetInvalidated();
                    historyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.search_txt:
                // This local key shadows the cache-key field, so save() receives the keyword and
                // not the field.
                String key=search_edittext.getText().toString().trim();
                if (key.equals("")) {
                    ToastUtils.show(context, "请输入搜索内容");
                    return;
                } else {
                    //屏蔽特殊符号
                    if (ValidateUtil.checkAccountMark(key)) {
                        ToastUtils.show(context, "关键字含有非法字符！");
                        return;
                    }
                    searchKey = key;
                    save(key);
                    Intent intent=new Intent(OutSellSearchActivity.this,OutSellSearchListActivity.class);
                    //带入搜索关键字
                    intent.putExtra("KEY",key);
                    startActivity(intent);
                }
                break;
            case R.id.search_shop_clear_textview:
                // Only the cache entry is removed and historyList keeps its items, so the section
                // is hidden here. It stays hidden because read() returns null until a new search
                // saves a keyword.
                clear();
                search_hostory_layout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void OnItemClick(int site, String text) {
        searchKey = text;
        search_edittext.setText(text);
    }

    /**
     * 保存数值
     *
     * @param key 关键字
     **/
    public void save(String key) {
        List<String> words;

        // The parameter key shadows the field, so this.key is the cache entry name and key is the
        // keyword.
        cache = (SearchCacheEntity) mCache.getAsObject(this.key);

        if (cache == null) {
            cache = new SearchCacheEntity();
            words = new ArrayList<>();
        } else {
            words = cache.getText();
            if (words == null) {
                words = new ArrayList<>();
            }
        }


        //如果为空不会参与进来
        if (!words.contains(key) && !key.trim().equals("")) {
            words.add(key);
        }

        //只保留最近的5条
        int len = words.size();

        // Keeps the last five entries, which are the newest because additions go to the end. For
        // example, with a to e stored and f added, len is 6 and subList(1, 6) keeps b to f. The
        // copy is needed because a subList view of words would be invalid after words.clear().
        if (len > 5) {
            List<String> copy = new ArrayList<>();
            copy.addAll(words);
            words.clear();
            words.addAll(copy.subList(len - 5, len));
        }

        cache.setText(words);

        // Writes the updated entity back under the history key so that later read() calls see it.
        mCache.put(this.key, cache);
    }

    public List<String> read() {
        SearchCacheEntity bean = (SearchCacheEntity) mCache.getAsObject(key);
        // Returns null when no entry exists, and every caller treats null as no history and hides
        // the section.
        return bean == null ? null : bean.getText();
    }

    /**
     * 清除历史
     */
    public void clear() {
        mCache.remove(key);
    }

}
