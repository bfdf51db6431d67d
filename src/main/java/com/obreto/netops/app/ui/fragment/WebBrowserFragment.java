/*
 * Shows one web page whose address comes in through the fragment's argument bundle. newInstance
 * stores the URL under EXTRA_URL and onCreate reads it back. onCreateView then inflates the
 * layout, sets up a WebView that keeps link navigation inside itself and a progress bar that
 * follows loading, and starts the load. Any failure during that setup is shown as a toast built
 * from an error key. onResume and onPause report page start and end to the analytics agent under
 * one fixed page name.
 */
package com.obreto.netops.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.umeng.analytics.MobclickAgent;

public class WebBrowserFragment extends Fragment{

    /**
     * Set in onCreate from the arguments, which runs before onCreateView passes it to loadUrl.
     */
    private String urlInfo;
    /**
     * Bundle key written by newInstance and read by onCreate, so both must use this same constant.
     */
    public static final String EXTRA_URL = "WebBrowserFragment.webAddr";
    private WebView webShow;
    private ProgressBar progressBar;

    private final String mpageName ="WebBrowserFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, so the fragment relies on being
        // created through newInstance.
        urlInfo = getArguments().getString(EXTRA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.web_browser,
                container, false);
        progressBar = (ProgressBar) vw.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        webShow = (WebView) vw.findViewById(R.id.web_show);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
        webShow.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        try{
            webShow.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load the clicked link itself instead of
                    // passing it to another app.
                    return false;
                }
            });
            webShow.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Fits setMax(100) above: at 100 the bar hides, and a lower value such as 40
                    // shows it again filled to 40.
                    if(newProgress == 100){
                        progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    }else{
                        progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                        progressBar.setProgress(newProgress);
                    }
                }
            });

            webShow.loadUrl(urlInfo);
        }catch (Exception e){
            // The view is still returned below, so a failed load leaves an empty page together
            // with this toast.
            UIHelper.ToastMessage(getActivity(),
                    BaseException.uploadException(ErrorInfo.KEY_33001, e));
        }
        return vw;
    }

    public static WebBrowserFragment newInstance(String url){

        Bundle args = new Bundle();

        args.putString(EXTRA_URL, url);

        WebBrowserFragment fragment = new WebBrowserFragment();

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so only the time the fragment is resumed is counted
        // for this page name.
        MobclickAgent.onPageStart(mpageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( mpageName);
    }
}
