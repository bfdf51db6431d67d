/*
 * Shows a fixed list of prebuilt ImageViews as pager pages and loads each page's picture when the
 * page is first shown. The page key is the view object itself, so isViewFromObject is an identity
 * check.
 */
package com.obreto.netops.app.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obreto.netops.app.model.ImageInfo;

/**
 * 广告轮播的ViewPager适配器：每页一个ImageView，图片地址取自其tag(ImageInfo)
 */
public class ImageViewPagerAdapter extends PagerAdapter {

	private List<ImageView> imageViewList;

	public ImageViewPagerAdapter(List<ImageView> imageViewList) {
		this.imageViewList = imageViewList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return imageViewList != null ? imageViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The image is requested only while the view has no drawable and carries an ImageInfo tag;
		// a loaded view is not reloaded, and an untagged view is shown as it is.
		ImageView imageView = imageViewList.get(position);
		// 首次显示时加载广告图
		if (imageView.getDrawable() == null && imageView.getTag() instanceof ImageInfo) {
			ImageLoader.getInstance().displayImage(((ImageInfo) imageView.getTag()).getImageSrc(), imageView);
		}
		// The list keeps owning every view, so destroyItem only detaches it and the same view can
		// be added again when the page returns.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
