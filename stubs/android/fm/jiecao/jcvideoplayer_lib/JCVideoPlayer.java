/*
 * Stand-in for JieCaoVideoPlayer (not served in a version with these members);
 * shows the video's cover and title, and on a tap hands the url to the system video player.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

    private final ImageView mThumbImageView;
    private final TextView mTitleTextView;
    private String mUrl;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mThumbImageView = new ImageView(context);
        mThumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView playView = new TextView(context);
        playView.setText("\u25B6");
        playView.setTextColor(Color.WHITE);
        playView.setTextSize(48);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setPadding(20, 20, 20, 20);
        mTitleTextView.setVisibility(View.GONE);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOnClickListener(this);
    }

    /**
     * 设置播放地址、封面图和标题
     */
    public void setUp(String url, String thumb, String title, boolean showTitle) {
        mUrl = url;
        ImageLoader.getInstance().displayImage(thumb, mThumbImageView);
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击后交给系统播放器播放
     */
    @Override
    public void onClick(View v) {
        if (mUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mUrl), "video/*");
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
