/*
 * Overlay for a loading screen with two states: a loading image with Chinese and English hints, or
 * a failure image with a reload button. showView switches between them by toggling visibility and
 * text. A reload click returns the view to the loading state, then forwards the click to the
 * listener the caller set.
 */
package com.obreto.netops.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;

public class LoadingView extends LinearLayout {
    /**
     * The inflated root of this LoadingView.
     */
    private View view;
    private ImageView isLoadingImageView;
    private ImageView loadingFailedImageView;
    private TextView zhText;
    private TextView enText;
    private Button reloadButton;
    private OnClickListener reloadClickListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context) {
        // Delegates with null attributes, so both constructors inflate the same layout.
        this(context, null);
    }

    /** 用户重新加载数据 */
    public void setOnReloadClickListener(OnClickListener listener) {
        this.reloadClickListener = listener;
    }

    /** LoadingView消费所有触摸事件，避免传递到下层视图 */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** 初始化界面视图控件 */
    private void initView() {

        // With attachToRoot set to true, the layout's children go inside this LinearLayout and the
        // returned view is this view itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.loading, this, true);

        // 正在加载
        isLoadingImageView = (ImageView) view.findViewById(R.id.loading_imageview);

        // 加载失败
        loadingFailedImageView = (ImageView) view.findViewById(R.id.loading_failed_imageview);

        // 中文提示语
        zhText = (TextView) view.findViewById(R.id.loading_zh_textview);

        // 英文提示语
        enText = (TextView) view.findViewById(R.id.loading_english_textview);
        reloadButton = (Button) view.findViewById(R.id.loading_reload_button);
        // Wraps the button click so the view can change its state before the caller's listener
        // runs.
        reloadButton.setOnClickListener(new OnReloadClickListener());
    }

    /** 加载失败后，点击按钮，重新加载数据 */
    private class OnReloadClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Without a listener the click does nothing and the failure state stays shown.
            if (reloadClickListener != null) {
                // Switching to loading first means the caller's reload code starts from the
                // loading state and can call showView(false) again if it fails.
                LoadingView.this.showView(true);
                reloadClickListener.onClick(view);
            }
        }
    }

    /**
     * 根据isLoading状态，改变视图
     * true:  正在加载
     * false: 加载失败
     */
    public void showView(boolean isLoading) {
        if (isLoading) {
            isLoadingImageView.setVisibility(View.VISIBLE);
            loadingFailedImageView.setVisibility(View.GONE);
            zhText.setText(com.obreto.netops.app.R.string.loading_data_to_other_zh);
            enText.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space in the layout while loading; the failure branch
            // uses GONE for the English hint, which removes its space.
            reloadButton.setVisibility(View.INVISIBLE);
        } else {
            isLoadingImageView.setVisibility(View.GONE);
            loadingFailedImageView.setVisibility(View.VISIBLE);
            zhText.setText(R.string.loading_data_failed);
            enText.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

}
