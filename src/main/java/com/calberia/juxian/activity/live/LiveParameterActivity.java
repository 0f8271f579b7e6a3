/*
 * Lets the broadcaster choose picture quality and camera seat before entering the live room, then
 * passes everything on. Incoming extras are read into fields first. The quality code is then
 * turned into a resolution index, a bitrate and a label. The resolution and seat rows open
 * ResolutionActivity and SeatSetActivity for a result, and their replies, matched by request code
 * in onActivityResult, update the shared fields. The next button copies those fields into a new
 * bundle for MyLivingActivity.
 */
package com.calberia.juxian.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 进入直播间
 */
public class LiveParameterActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LiveParameterActivity mActivity = this;
	private TextView tvBack;// 返回键
	private TextView tvTitle;// 标题
	private TextView nextBt;// 下一步
	private LinearLayout llResolution;// 清晰度
	private LinearLayout llSeat;// 机位
	private TextView resolutionTv;// 清晰度显示
	private TextView seatTv;// 机位显示
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * choosers' own result codes are never checked here.
	 */
	private static final int RESOLUTION = 1;
	private static final int SEAT = 2;
	private LinearLayout ll_seat;
	/**
	 * Starts as the address extra and is replaced only when a seat choice comes back.
	 */
	private String rtmpUrl;// 推流地址
	// 推流参数
	private int mVideoResolution;
	/**
	 * Every branch of the quality switch in init overwrites this bitrate and the resolution index
	 * above, so the quality extra, not the video_resolution or video_bitrate extras, decides what
	 * is sent on.
	 */
	private int mVideoBitRate;
	private String mDetailName;
	private int id;
	/**
	 * Stays 0 until a seat result arrives; SeatSetActivity's default branch treats 0 as seat 1.
	 */
	private int seatId;
	private int resId;
	/**
	 * Seat list from the caller; its size sets how many rows the seat chooser shows and whether
	 * resolution can be changed, and seat n maps to index n-1.
	 */
	private List<SeatBean> list;
	private String mTitle;
	private int mScreenState;
	private String mShareUrl;
	private String mShareSummary;
	private String mSharePhoto;
	/**
	 * Quality code 1 to 4, read as 3 (540P) when the extra is absent.
	 */
	private int quality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_parameter);
		// Must run before init, because init's quality switch reads the fields set here.
		initLivingParameter();
		init();
		setListener();
	}

	private void initLivingParameter() {
		// With no extras every field keeps its Java default, including quality 0, which later
		// takes the 540P default branch.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			list = (List<SeatBean>) bundle.getSerializable("list");
			rtmpUrl = bundle.getString("address");
			mTitle = bundle.getString("live_title");
			mDetailName = bundle.getString("detail_name");
			id = bundle.getInt("live_id", 0);
			mScreenState = bundle.getInt("screen_state", 0);
			mVideoResolution = bundle.getInt("video_resolution", 2);
			mVideoBitRate = bundle.getInt("video_bitrate", 1000);
			mShareUrl = bundle.getString("share_url");
			mShareSummary = bundle.getString("share_summary");
			mSharePhoto = bundle.getString("share_photo");
            quality = bundle.getInt("quality",3);
		}
	}

	private void init() {
		ll_seat = (LinearLayout) findViewById(R.id.ll_live_seat);
		findViewById(R.id.view);
		resolutionTv = (TextView) findViewById(R.id.tv_live_parameter);
		llResolution = (LinearLayout) findViewById(R.id.ll_live_parameter);
		llSeat = (LinearLayout) findViewById(R.id.ll_live_seat);
		seatTv = (TextView) findViewById(R.id.tv_live_seat);
		tvBack = (TextView) findViewById(R.id.my_top_back);
		tvTitle = (TextView) findViewById(R.id.my_top_title);
		nextBt = (TextView) findViewById(R.id.live_next_tv);
		tvTitle.setText("推流设置");
		tvBack.setTypeface(IconfontUtils.getTypeface(mActivity));

        // Example: quality 2 gives resolution index 1, resId 2, bitrate 800 and the 480P label;
        // ResolutionActivity.checkClarity uses the same table.
        switch (quality){
            case 1:
                mVideoResolution = 0;
                resId = 1;
                mVideoBitRate = 500;
                resolutionTv.setText("360P");
                break;
            case 2:
                mVideoResolution = 1;
                resId = 2;
                mVideoBitRate = 800;
                resolutionTv.setText("480P");
                break;
            case 3:
                mVideoResolution = 2;
                resId = 3;
                mVideoBitRate = 1000;
                resolutionTv.setText("540P");
                break;
            case 4:
                mVideoResolution = 3;
                resId = 4;
                mVideoBitRate = 1200;
                resolutionTv.setText("720P");
                break;
            // Unknown codes fall back to the 540P values but leave resId at 0.
            default:
                mVideoResolution = 2;
                mVideoBitRate = 1000;
                resolutionTv.setText("540P");
                break;
        }

	}

	private void setListener() {
		llResolution.setOnClickListener(this);
		llSeat.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_next_tv:

			Intent intent = new Intent();
			// Result code 1 is recorded for whoever started this screen for a result; finish is
			// not called, so this screen stays open under the live room.
			setResult(1, intent);
			jumpLivingActity();

			break;
		case R.id.ll_live_seat:
			jumpToSeat();
			break;
		case R.id.ll_live_parameter:
			// With more than one seat the resolution chooser is blocked and a toast is shown
			// instead.
			if (list.size() > 1) {
				ToastUtils.displayToast(mActivity, "多机位已选择分辨率");
			} else {
				jumpToResolution();
			}
			break;
		case R.id.my_top_back:
			finish();
			break;
		}
	}

	/**
	 * 跳转直播间
	 */
	private void jumpLivingActity() {
		Intent intent = new Intent(mActivity, MyLivingActivity.class);
		Bundle bundle = new Bundle();
		// Quality and resId are not forwarded; only the derived resolution index and bitrate reach
		// the live room.
		bundle.putSerializable("list", (Serializable) list);
		bundle.putString("address", rtmpUrl);
		bundle.putInt("live_id", id);
		bundle.putString("live_title", mTitle);
		bundle.putString("detail_name", mDetailName);
		bundle.putInt("screen_state", mScreenState);
		bundle.putInt("video_resolution", mVideoResolution);
		bundle.putInt("video_bitrate", mVideoBitRate);
		bundle.putString("share_url", mShareUrl);
		bundle.putString("share_summary", mShareSummary);
		bundle.putString("share_photo", mSharePhoto);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 跳转到清晰度选择界面
	 */
	private void jumpToResolution() {
		Intent intent = new Intent(mActivity, ResolutionActivity.class);
		// resId follows quality 1–4 until a choice returns; otherwise it is 0 and the chooser shows 540P for it.
		intent.putExtra("resid", resId);
		startActivityForResult(intent, RESOLUTION);

	}

	/**
	 * 跳转到机位选择界面
	 */
	private void jumpToSeat() {
		Intent intent = new Intent(mActivity, SeatSetActivity.class);
		// seatnum tells the chooser how many seat rows to make visible.
		intent.putExtra("seatnum", list.size());
		intent.putExtra("seatid", seatId);
		startActivityForResult(intent, SEAT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESOLUTION:
			// data is null when the chooser closes through its back button without setResult, so
			// the current choice stays.
			if (data != null) {
				resId = data.getIntExtra("resid", 3);
				mVideoResolution = data.getIntExtra("video_resolution", 2);
				mVideoBitRate = data.getIntExtra("video_bitrate", 1000);
				// Only the label comes from resId here; the resolution index and bitrate are taken
				// straight from the reply.
				switch (resId) {
				case 1:
					resolutionTv.setText("360P");
					break;
				case 2:
					resolutionTv.setText("480P");
					break;
				case 3:
					resolutionTv.setText("540P");
					break;
				case 4:
					resolutionTv.setText("720P");
					break;

				}
			}
			break;
		case SEAT:
			if (data != null) {
				// Seat n selects list index n-1; for example, seat 3 reads list.get(2), so the
				// list must hold at least n entries.
				seatId = data.getIntExtra("seaturlid", 1);

				switch (seatId) {
				case 1:
					seatTv.setText("机位1");
					rtmpUrl = list.get(0).getSeat_url();
					break;
				case 2:
					seatTv.setText("机位2");
					rtmpUrl = list.get(1).getSeat_url();
					break;
				case 3:
					seatTv.setText("机位3");
					rtmpUrl = list.get(2).getSeat_url();
					break;
				case 4:
					seatTv.setText("机位4");
					rtmpUrl = list.get(3).getSeat_url();
					break;
				case 5:
					seatTv.setText("机位5");
					rtmpUrl = list.get(4).getSeat_url();
					break;
				// Any other id falls back to the first seat's address and label.
				default:
					seatTv.setText("机位1");
					rtmpUrl = list.get(0).getSeat_url();
					break;

				}
			}
			break;
		}
	}
}
