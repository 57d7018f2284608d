/*
 * Shows the user's profile screen: a header with avatar, blurred backdrop, nickname, gender badge
 * and level, plus rows that open account screens. onCreateView inflates the layout, initView looks
 * up each widget, and initInfo registers the fragment itself as the click listener, so every tap
 * goes through onClick. onClick and onResume both read the stored login flag in
 * WXApplication.UserPF. When logged out, taps open LoginActivity and the header shows placeholder
 * images. When logged in, taps open the matching screen and getUserYue refills the header from the
 * stored profile fields.
 */
package com.obtavan.jinzaizhijianwaimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.AddressActivity;
import com.obtavan.jinzaizhijianwaimai.activity.LoginActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeConsumptionRecordActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeEvalutionActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeInfoActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeMessageWebActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeTwoCodeActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeUpdateTradePassActivity;
import com.obtavan.jinzaizhijianwaimai.activity.MeWalletActivity;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellVouchersActivity;
import com.obtavan.jinzaizhijianwaimai.activity.SetUpActivity;
import com.obtavan.jinzaizhijianwaimai.activity.WebActivity;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.weight.CircleImageViewWithBorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.network.ApiUrl;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MeFragment extends Fragment implements View.OnClickListener {
	private View view;
	private CircleImageViewWithBorder icon_img;
	private TextView nickname_txt;
	private ImageView user_level_img;
	private CircleImageViewWithBorder sex_img;
	private ImageView xuhua_img;
	private LinearLayout my_balance_lin;
	private LinearLayout my_address_lin;
	private LinearLayout my_becomeShop_lin;
	private LinearLayout my_vouchers_lin;
	private LinearLayout my_tradePass_lin;
	private LinearLayout my_tuikuan_lin;
	private LinearLayout my_jifen_lin;
	private ImageView setting_img;
	private ImageView share_hongbao_img;
	private LinearLayout my_inventperson_lin;
	private LinearLayout message_lin;
	private LinearLayout my_twocode_lin;
	private LinearLayout my_evalution_lin;
	private TextView user_level_txt;
	/**
	 * Holds the single instance that getInstance hands out; because it is static, the same
	 * fragment object is reused on every call.
	 */
	private static MeFragment meFragment = null;

	/**
	 * Double-checked locking: the outer null test skips the class lock once the instance exists,
	 * and the inner test stops two threads that both saw null from each creating a fragment.
	 */
	public static MeFragment getInstance() {
		if (meFragment == null) {
			synchronized (MeFragment.class) {
				if (meFragment == null) {
					meFragment = new MeFragment();
				}
			}
		}
		return meFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout parameters are not applied to the
		// root; initView must run before initInfo because initInfo uses the widgets it stores.
		view = inflater.inflate(R.layout.layout_fragment_me, null);
		initView(view);
		initInfo();
		return view;
	}

	/**
	 * Caches each widget in a field; an id absent from layout_fragment_me leaves its field null,
	 * and the later listener setup or onResume would then fail on it.
	 */
	private void initView(View view) {
		icon_img = (CircleImageViewWithBorder) view.findViewById(R.id.icon_img);
		nickname_txt = (TextView) view.findViewById(R.id.nickname_txt);
		user_level_img = (ImageView) view.findViewById(R.id.user_level_img);
		sex_img = (CircleImageViewWithBorder) view.findViewById(R.id.sex_img);
		user_level_img = (ImageView) view.findViewById(R.id.user_level_img);
		user_level_txt = (TextView) view.findViewById(R.id.user_level_txt);
		my_balance_lin = (LinearLayout) view.findViewById(R.id.my_balance_lin);
		my_address_lin = (LinearLayout) view.findViewById(R.id.my_address_lin);
		my_becomeShop_lin = (LinearLayout) view.findViewById(R.id.my_becomeShop_lin);
		setting_img = (ImageView) view.findViewById(R.id.setting_img);
		my_vouchers_lin = (LinearLayout) view.findViewById(R.id.my_vouchers_lin);
		my_tradePass_lin = (LinearLayout) view.findViewById(R.id.my_tradePass_lin);
		my_tuikuan_lin = (LinearLayout) view.findViewById(R.id.my_tuikuan_lin);
		share_hongbao_img = (ImageView) view.findViewById(R.id.share_hongbao_img);
		xuhua_img = (ImageView) view.findViewById(R.id.xuhua_img);
		my_inventperson_lin = (LinearLayout) view.findViewById(R.id.my_inventperson_lin);
		message_lin = (LinearLayout) view.findViewById(R.id.message_lin);
		my_twocode_lin = (LinearLayout) view.findViewById(R.id.my_twocode_lin);
		my_evalution_lin = (LinearLayout) view.findViewById(R.id.my_evalution_lin);
		my_jifen_lin = (LinearLayout) view.findViewById(R.id.my_jifen_lin);
	}

	private void initInfo() {
		// Every view registered here goes to onClick below; xuhua_img, nickname_txt, sex_img and
		// the level views get no listener and ignore taps.
		icon_img.setOnClickListener(this);
		my_balance_lin.setOnClickListener(this);
		my_address_lin.setOnClickListener(this);
		my_becomeShop_lin.setOnClickListener(this);
		setting_img.setOnClickListener(this);
		my_vouchers_lin.setOnClickListener(this);
		my_tradePass_lin.setOnClickListener(this);
		my_tuikuan_lin.setOnClickListener(this);
		share_hongbao_img.setOnClickListener(this);
		my_inventperson_lin.setOnClickListener(this);
		message_lin.setOnClickListener(this);
		my_twocode_lin.setOnClickListener(this);
		my_evalution_lin.setOnClickListener(this);
		my_jifen_lin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Login is checked on each tap, so while logged out any registered view, whatever its id,
		// opens LoginActivity instead of its own screen.
		if (WXApplication.UserPF.readLogin()) {
			switch (view.getId()) {
				case R.id.icon_img:
					startActivity(new Intent(getContext(), MeInfoActivity.class));
					break;
				case R.id.message_lin:
					try {
						Intent message_Intent = new Intent(getContext(), MeMessageWebActivity.class);
						message_Intent.putExtra("title", "消息列表");
						// The page address is the configured user_message API plus a slash and the
						// user id, e.g. base + "/42" for user 42; any exception while building it
						// or starting the activity is only printed.
						message_Intent.putExtra("url", ApiUrl.getInstance().getApi("user_message") + "/" + WXApplication.UserPF.readUserId());
						startActivity(message_Intent);
						Log.i("偏口鱼app", ApiUrl.getInstance().getApi("user_message") + "/" + WXApplication.UserPF.readUserId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.setting_img:
					startActivity(new Intent(getActivity(), SetUpActivity.class));
					break;
				case R.id.my_balance_lin:
					startActivity(new Intent(getActivity(), MeWalletActivity.class));
					break;
				case R.id.my_tradePass_lin:
					startActivity(new Intent(getActivity(), MeUpdateTradePassActivity.class));
					break;
				case R.id.my_vouchers_lin:
					startActivity(new Intent(getActivity(), OutSellVouchersActivity.class));
					break;
				case R.id.my_jifen_lin:
					// The points row shows a coming-soon toast and opens nothing.
					ToastUtils.show(getContext(), "开发中,敬请期待...");
					break;
				case R.id.my_address_lin:
					startActivity(new Intent(getActivity(), AddressActivity.class));
					break;
				case R.id.my_tuikuan_lin:
					Intent tuikuanIntent = new Intent(getActivity(), MeConsumptionRecordActivity.class);
					// MeConsumptionRecordActivity receives the fixed record_type "3" for this row.
					tuikuanIntent.putExtra("record_type", "3");
					startActivity(tuikuanIntent);
					break;
				case R.id.my_inventperson_lin:
					try {
						Intent inventpersonIntent = new Intent(getContext(), WebActivity.class);
						inventpersonIntent.putExtra("title", "好友邀请");
						// Same pattern as the message row: the user_num API plus "/" and the user
						// id, opened in WebActivity, with exceptions only printed.
						inventpersonIntent.putExtra("url", ApiUrl.getInstance().getApi("user_num") + "/" + WXApplication.UserPF.readUserId());
						startActivity(inventpersonIntent);
						Log.i("偏口鱼app", ApiUrl.getInstance().getApi("user_num") + "/" + WXApplication.UserPF.readUserId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.my_twocode_lin:
					startActivity(new Intent(getContext(), MeTwoCodeActivity.class));
					break;
				case R.id.my_evalution_lin:
					startActivity(new Intent(getContext(), MeEvalutionActivity.class));
					break;
				case R.id.my_becomeShop_lin:
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("title", "尽在指间");
					// Unlike the other web pages, this URL gets no user id appended.
					intent.putExtra("url", ApiUrl.getInstance().getApi("my_about"));
					startActivity(intent);
					break;
				case R.id.share_hongbao_img:
					beginShare();
					break;
			}
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	/**
	 * Builds an invitation link from the invitation_user API plus "/" and the stored user name,
	 * not the user id used by the other rows. It then sets title, description and a thumbnail from
	 * share_invitation1, and opens the share board listing only the two platforms passed to
	 * setDisplayList. The callback only toasts and logs; start and cancel do nothing.
	 */
	private void beginShare() {
		String ur_str = "/" + WXApplication.UserPF.readUserName();
		final UMWeb web = new UMWeb(ApiUrl.getInstance().getApi("invitation_user") + ur_str);
		// Character.toChars returns a surrogate pair for this supplementary code point, and new
		// String joins it into one emoji appended to the description.
		String emojiString = new String(Character.toChars(0x1F60D));
		web.setDescription("邀请您的小伙伴注册成为指间外卖用户，获得新用户立减代金券" + emojiString);
		web.setTitle("指间外卖邀请您加入");//标题
		UMImage thumb = new UMImage(getActivity(), R.mipmap.share_invitation1);
		web.setThumb(thumb);
		ShareAction myShareAction = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		myShareAction.withText("来自尽在指间app的分享").withMedia(web).setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Log.d("plat", "platform" + share_media);
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Log.d("plat", "platform" + share_media);

				try {
					// Any exception from building or showing the toast, for example one caused by
					// a null activity, is swallowed so the throwable below is still logged.
					Toast.makeText(getActivity(), share_media + " 分享失败，请检查该应用是否安装或重试", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				if (throwable != null) {
					Log.i("偏口鱼app", "throw:" + throwable.getMessage());
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {

			}
		}).open();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so the header follows logins and logouts made on
		// other screens.
		if (WXApplication.UserPF.readLogin()) {
			sex_img.setVisibility(View.VISIBLE);
			getUserYue();
		} else {
			nickname_txt.setText("请先登录");
			icon_img.setImageResource(R.mipmap.head_no);
			xuhua_img.setImageResource(R.mipmap.my_bg_no);
			// The gender badge is hidden while logged out; the logged-in branch makes it visible
			// again.
			sex_img.setVisibility(View.GONE);
			user_level_img.setImageResource(R.mipmap.grade_no);
			user_level_txt.setText("暂无");
		}
	}

	/**
	 * Fills the header only from values already stored in UserPF; nothing is fetched here.
	 */
	public void getUserYue() {
		nickname_txt.setText(WXApplication.UserPF.readUserNickName());
		// The same icon URL is loaded twice: ImageLoader shows it in the round avatar, and Glide
		// puts a blurred, center-cropped copy into xuhua_img as the backdrop, showing my_bg_no
		// until it loads.
		ImageLoader.getInstance().displayImage(WXApplication.UserPF.readUserIcon(), icon_img);
		Glide.with(this).load(WXApplication.UserPF.readUserIcon())
				.placeholder(R.mipmap.my_bg_no)
				.centerCrop()
				.bitmapTransform(new BlurTransformation(getActivity(), 75, 3), new CenterCrop(getActivity()))
				.into(xuhua_img);
		// "0" selects the female badge; any other value, including an empty string, shows the male
		// badge.
		if (WXApplication.UserPF.readUserSex().equals("0")) {
			sex_img.setImageResource(R.mipmap.gender_women);
		} else {
			sex_img.setImageResource(R.mipmap.gender_men);
		}
		// Levels "1", "2" and "3" map to grade_3 bronze, grade_2 silver and grade_1 gold, so the
		// image numbering runs opposite to the level. Any other value leaves the level image and
		// text as they were, e.g. the logged-out placeholders.
		if (WXApplication.UserPF.readUserVipLevel().equals("1")) {
			user_level_img.setImageResource(R.mipmap.grade_3);
			user_level_txt.setText("铜牌");
		} else if (WXApplication.UserPF.readUserVipLevel().equals("2")) {
			user_level_img.setImageResource(R.mipmap.grade_2);
			user_level_txt.setText("银牌");
		} else if (WXApplication.UserPF.readUserVipLevel().equals("3")) {
			user_level_img.setImageResource(R.mipmap.grade_1);
			user_level_txt.setText("金牌");
		}
	}
}
