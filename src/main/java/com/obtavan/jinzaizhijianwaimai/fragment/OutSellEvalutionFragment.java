/*
 * Shows a shop's review summary and its reviews inside a host activity whose intent carries
 * shop_id. onCreateView finds the widgets, attaches OutSellEvalutionAdapter over the shared list,
 * then requests the reviews for that shop. The response refills the list and fills the counts,
 * score and stars. A scroll listener shows the link to the full review screen only when the last
 * row is visible, and stores the first visible position in a public field.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellAllEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellEvalutionAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellEvalutionEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutSellEvalutionFragment extends Fragment

{
	private View view;
	private TextView score_txt;
	private TextView evalution_people_num_txt;
	private TextView good_evalution_txt;
	private TextView middle_evalution_txt;
	private TextView bad_evalution_txt;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	public RecyclerView evalution_recycleview;
	private OutSellEvalutionAdapter outSellEvalutionAdapter;
	/**
	 * Shared with the adapter; it is cleared and refilled in place so the adapter keeps the same
	 * reference and only needs notifyDataSetChanged.
	 */
	private List<OutSellEvalutionEntity> list = new ArrayList<>();
	private ImageView no_data_img;
	private TextView all_evalution_txt;
	/**
	 * Public; updated only when the scroll state changes, not on each scrolled step.
	 */
	public int firstSawPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_out_sell_evalution, container, false);
		initView(view);
		initInfo();
		initData();
		return view;
	}

	private void initView(View view) {
		score_txt = (TextView) view.findViewById(R.id.score_txt);
		evalution_people_num_txt = (TextView) view.findViewById(R.id.evalution_people_num_txt);
		good_evalution_txt = (TextView) view.findViewById(R.id.good_evalution_txt);
		middle_evalution_txt = (TextView) view.findViewById(R.id.middle_evalution_txt);
		bad_evalution_txt = (TextView) view.findViewById(R.id.bad_evalution_txt);
		star1 = (ImageView) view.findViewById(R.id.star1);
		star2 = (ImageView) view.findViewById(R.id.star2);
		star3 = (ImageView) view.findViewById(R.id.star3);
		star4 = (ImageView) view.findViewById(R.id.star4);
		star5 = (ImageView) view.findViewById(R.id.star5);
		evalution_recycleview = (RecyclerView) view.findViewById(R.id.evalution_recycleview);
		no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
		all_evalution_txt = (TextView) view.findViewById(R.id.all_evalution_txt);
	}

	private void initInfo() {
		evalution_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
		outSellEvalutionAdapter = new OutSellEvalutionAdapter(getContext(), list);
		evalution_recycleview.setAdapter(outSellEvalutionAdapter);
		all_evalution_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), OutSellAllEvalutionActivity.class);
				// Forwards the shop_id from the host activity's intent, the same value the review
				// request uses.
				intent.putExtra("shop_id", getActivity().getIntent().getStringExtra("shop_id"));
				startActivity(intent);
			}
		});
		evalution_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
					firstSawPosition = linearManager.findFirstVisibleItemPosition(); //获取第一个可见view的位置
					int lastItemPosition = linearManager.findLastVisibleItemPosition();  //获取最后一个可见view的位置
					// With 10 reviews the link shows only while position 9 is on screen. With an
					// empty list the target is -1, which is also what findLastVisibleItemPosition
					// returns when no row is shown, so the link appears then.
					if (lastItemPosition == list.size() - 1) {
						all_evalution_txt.setVisibility(View.VISIBLE);
					} else {
						all_evalution_txt.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void initData() {
		getEvalutionData();
	}

	/**
	 * Reads the nested list object: good, ordinary and nogood counts for the three labels, and
	 * znum for the score. Each field is applied only when present and non-empty, so missing ones
	 * keep the layout's defaults.
	 */
	private void setShopEvalutionInfo(String obj) {
		String list = FastJsonUtils.getStr(obj, "list");
		String good = FastJsonUtils.getStr(list, "good");
		String ordinary = FastJsonUtils.getStr(list, "ordinary");
		String nogood = FastJsonUtils.getStr(list, "nogood");
		String znum = FastJsonUtils.getStr(list, "znum");
		if (good != null && !good.equals("")) {
			good_evalution_txt.setText("(" + good + ")");
		}
		if (ordinary != null && !ordinary.equals("")) {
			middle_evalution_txt.setText("(" + ordinary + ")");
		}
		if (nogood != null && !nogood.equals("")) {
			bad_evalution_txt.setText("(" + nogood + ")");
		}
		if (good != null && !good.equals("") &&
				ordinary != null && !ordinary.equals("") &&
				nogood != null && !nogood.equals("")) {
			// Total reviewers is the sum of the three counts, e.g. good 8, ordinary 1 and nogood 1
			// give 共10人评价; it is written only when all three are present.
			evalution_people_num_txt.setText("共" + (Integer.valueOf(good) + Integer.valueOf(ordinary) + Integer.valueOf(nogood)) + "人评价");
		}
		if (znum != null && !znum.equals("")) {
			// Shown as a double, so a znum of "4" displays as 4.0.
			score_txt.setText(Double.valueOf(FastJsonUtils.getStr(list, "znum")) + "");
			// stars fill up to the score: each case falls through to the lower ones
			switch (Integer.valueOf(FastJsonUtils.getStr(list, "znum"))) {
				// A score of 1 breaks straight out, so only star1 is lit below.
				case 1:
					break;
				case 5:
					star5.setImageResource(R.mipmap.score_sel);
				case 4:
					star4.setImageResource(R.mipmap.score_sel);
				case 3:
					star3.setImageResource(R.mipmap.score_sel);
				case 2:
					star2.setImageResource(R.mipmap.score_sel);
					break;
				// Any other integer, such as 0 or 6, returns before star1, so no star is lit.
				default:
					return;
			}
			// Reached for every score from 1 to 5, so each of them lights star1.
			star1.setImageResource(R.mipmap.score_sel);
		}
	}

	/**
	 * Shows a progress dialog, asks AppAction for this shop's reviews, and dismisses the dialog in
	 * onAfter rather than in each outcome handler.
	 */
	private void getEvalutionData() {
		PRogDialog.showProgressDialog(getContext(), "加载中...");
		AppAction.getInstance().takeout_shop_evaluation(getActivity().getIntent().getStringExtra("shop_id"), new JsonCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(getContext(), "网络不给力~");
			}

			@Override
			public void onResponse(BaseJsonEntity response, int id) {
				// Only code "200" counts as success; any other code shows the server message, and
				// the list and summary stay unchanged.
				if (response.getCode().equals("200")) {
					String evaluation = FastJsonUtils.getStr(response.getObj(), "evaluation");
					List<OutSellEvalutionEntity> evaluations = FastJsonUtils.getObjectsList(evaluation, OutSellEvalutionEntity.class);
					// The evaluation array decides between the empty-state image and the list; the
					// summary is filled from the same response in either case.
					if (evaluations == null || evaluations.size() == 0) {
						no_data_img.setVisibility(View.VISIBLE);
						evalution_recycleview.setVisibility(View.GONE);
					} else {
						no_data_img.setVisibility(View.GONE);
						evalution_recycleview.setVisibility(View.VISIBLE);
						list.clear();
						list.addAll(evaluations);
						outSellEvalutionAdapter.notifyDataSetChanged();
					}
					setShopEvalutionInfo(response.getObj());
				} else {
					ToastUtils.show(getContext(), response.getMessage());
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				PRogDialog.ProgressDialogDismiss();
			}
		});
	}
}
