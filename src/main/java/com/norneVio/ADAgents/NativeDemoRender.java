/*
 * Renders a native ad into one layout that is inflated from the "native_msg" resource and reused
 * on every render. createView hands out that single view after detaching it from any earlier
 * parent. renderAdView then sizes each part in proportion to a content width, taken from the
 * "width" ADParam value or else the screen width, with 720 as the reference width. It fills the
 * title, icon, description, call-to-action and source label, and puts either the ad's media view
 * or a downloaded main image in the media frame. setAdParam must run first, because rendering
 * reads mADParam. Click targets gather in a list that getClickView exposes, and the media frame's
 * first non-zero size is written to shared preferences.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdRenderer;
import unnamed.NativeAdData;

public class NativeDemoRender implements AdRenderer<NativeAdData> {

    private final String TAG = "NativeDemoRender";
    Context mContext;
    /**
     * The single inflated layout. It is created on the first createView call and is reused by
     * every later render, so each render must reset state that an earlier render changed.
     */
    View mDevelopView;
    ADParam mADParam;
    /**
     * Cleared at the start of each render so that the frame-size listener registered by that
     * render saves the size once.
     */
    boolean openMsgFlg;
    /**
     * Cleared at the start of each render and refilled at its end. An image that loads
     * asynchronously may add to it later.
     */
    List<View> mClickView = new ArrayList<View>();
    /**
     * The source label that the last render added to the title row, kept so the next render can
     * remove it.
     */
    TextView mAdFrom;

    OnCloseCallback mOnCloseCallback;

    public void setAdParam(ADParam adParam){
        this.mADParam = adParam;
    }
    public void setCallBack(OnCloseCallback onCloseCallback){
        this.mOnCloseCallback = onCloseCallback;
    }

    public NativeDemoRender(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * The content width in pixels for the current render. It is the base for every proportional
     * size below.
     */
    int mWidth;
    @Override
    public View createView(Context context, int networkType) {
        // Inflated only on the first call. Later calls return the same view whatever context is
        // passed.
        if (mDevelopView == null) {
            int layoutId = context.getResources().getIdentifier("native_msg", "layout", context.getPackageName());
            mDevelopView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        // A view can have only one parent, so it is detached from its previous container before it
        // is returned to be attached again.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup)mDevelopView.getParent()).removeView(mDevelopView);
        }
        return mDevelopView;
    }


    @Override
    public void renderAdView(final View view, final NativeAdData ad) {
        // Click targets from the previous ad are dropped before the new ones are collected.
        mClickView.clear();
        openMsgFlg = false;
        // An empty value sizes the ad to the screen's width. A non-numeric value makes parseInt
        // throw.
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        String sWidth = mADParam.getValue("width");
        if(sWidth.length() > 0){
            mWidth = Integer.parseInt(sWidth);
        }
        VigameLog.i(TAG, "width=" + mWidth + "  height=" + -1 + " 30dp="
                + dip2px(30)+" 20dp="
                + dip2px(20)+ " 描述11dp=" + dip2px(11) + " 标题10dp=" + dip2px(10)+"  按钮高度:"+(mWidth * 110/598));

        // Views are looked up by resource name at run time, so the layout must define each of
        // these ids.
        RelativeLayout rl_adContent = view.findViewById(mContext.getResources().getIdentifier("rl_adContent", "id", mContext.getPackageName()));
        final RelativeLayout rl_middle = view.findViewById(mContext.getResources().getIdentifier("rl_middle", "id", mContext.getPackageName()));
        final ImageView img_icon = view.findViewById(mContext.getResources().getIdentifier("img_icon", "id", mContext.getPackageName()));
        ImageView close = view.findViewById(mContext.getResources().getIdentifier("close", "id", mContext.getPackageName()));
        final TextView tv_action = view.findViewById(mContext.getResources().getIdentifier("tv_action", "id", mContext.getPackageName()));
        TextView tv_desc = view.findViewById(mContext.getResources().getIdentifier("tv_desc", "id", mContext.getPackageName()));
        final TextView tv_tittle = view.findViewById(mContext.getResources().getIdentifier("tv_tittle", "id", mContext.getPackageName()));
        final LinearLayout ll_tittle = view.findViewById(mContext.getResources().getIdentifier("ll_tittle", "id", mContext.getPackageName()));
        final FrameLayout fl_videoView = view.findViewById(mContext.getResources().getIdentifier("fl_videoView", "id", mContext.getPackageName()));
        {// 总体布局
            // The whole ad is mWidth wide and wraps its content in height.
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl_adContent.setLayoutParams(rl_lp);
        }
        //安装或打开按钮
        {
            // The button is half the width and 110/598 of it high. At width 720 that is 360 by 132
            // px. Text at density 2: px2dip(132.44) is 66, and 66*4/10 is 26 in integer math,
            // passed as sp.
            RelativeLayout.LayoutParams tv_action_lp = new RelativeLayout.LayoutParams( mWidth/2,  mWidth * 110/598);
            tv_action.setTextSize(px2dip(mWidth * 110/598f)*4/10);
            tv_action_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv_action_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The top margin is 15/720 of the width, which is 15 px at width 720.
            tv_action_lp.topMargin = mWidth * 5*3/720;
            tv_action.setLayoutParams(tv_action_lp);
        }
        //描述
        {
            // setTextSize below takes pixels, so at width 720 the description is 84 px high with
            // 33-px text.
            RelativeLayout.LayoutParams tv_desc_lp = new RelativeLayout.LayoutParams(mWidth, mWidth * 28*3/720);
            // The bottom margin is 6/720 of the width, which is 6 px at width 720.
            tv_desc_lp.bottomMargin = mWidth * 2*3/720;
            tv_desc_lp.leftMargin = dip2px(10);
            tv_desc_lp.rightMargin = dip2px(10);
            tv_desc.setLayoutParams(tv_desc_lp);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,mWidth * 33/720);
        }
        {
            //标题和icon
            RelativeLayout.LayoutParams ll_tittle_lp = new RelativeLayout.LayoutParams(mWidth, mWidth * 18*3/720);
            // Each term is divided separately and the results are summed. At width 720 that is
            // description 84 + media 426 + gap 12 = 522 px, so the row sits below the media area.
            // The row itself is 54 px high.
            ll_tittle_lp.topMargin = mWidth * 28*3/720 + mWidth * 426/720 +mWidth * 4*3/720;
            ll_tittle_lp.leftMargin = dip2px(10);
            ll_tittle_lp.rightMargin = dip2px(10);
            ll_tittle.setLayoutParams(ll_tittle_lp);
            // The title text is 30 px at width 720, set in pixels.
            tv_tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX,mWidth * 30/720);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_tittle.getLayoutParams();
            // Weight 1 gives the title whatever space the row's other children leave, including a
            // source label appended later.
            lp.weight = 1;
            tv_tittle.setLayoutParams(lp);
        }

        {
            //媒体部分
            fl_videoView.removeAllViews();
            // The media view is requested at the content width less 4 dp. With no media view, the
            // main image path below is taken.
            final FrameLayout mediaView = (FrameLayout) ad.getAdMediaView(fl_videoView,mWidth - dip2px(4));
            if (mediaView != null) {
                // The media view may still be attached from an earlier render and must be detached
                // before it is added to the frame.
                if (mediaView.getParent() != null) {
                    ((ViewGroup)mediaView.getParent()).removeView(mediaView);
                }
                // Only direct WebView children are resized, to (width − 4 dp) by (426/720 of width
                // − 4 dp). At width 720 and density 2 that is 712 by 418 px.
                for(int i = 0; i < mediaView.getChildCount(); i++){
                    View childView = mediaView.getChildAt(i);
                    if(childView instanceof WebView){
                        ViewGroup.LayoutParams viewGroupParams = childView.getLayoutParams();
                        viewGroupParams.width = mWidth -  dip2px(4);
                        viewGroupParams.height = mWidth*426/720 - dip2px(4);
                        childView.setLayoutParams(viewGroupParams);
                    }
                }
                ViewTreeObserver vto = mediaView.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // The listener removes itself once the media has a size, so the height
                        // is adjusted once.
                        if (mediaView.getHeight() > 0) {
                            mediaView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(mediaView.getChildCount() > 0){
                                try {
                                    // A first child that is not a ViewGroup throws
                                    // ClassCastException here. The catch below only prints it.
                                    ViewGroup firstChild = (ViewGroup)mediaView.getChildAt(0);
                                    if(firstChild.getChildCount() > 0){
                                        View webView = firstChild.getChildAt(0);
                                        if(webView instanceof  WebView){
                                            // A nested WebView shrinks the middle area to the
                                            // WebView's height: at width 720 and density 2, 426 −
                                            // 8 = 418 px, replacing the 426 set by
                                            // setMiddleLayoutParams.
                                            RelativeLayout.LayoutParams viewGroupParams = (RelativeLayout.LayoutParams) rl_middle.getLayoutParams();
                                            if(viewGroupParams!=null){
                                                viewGroupParams.height = mWidth*426/720 - dip2px(4);
                                                rl_middle.setLayoutParams(viewGroupParams);
                                            }
                                        }
                                    }
                                }catch (Throwable e){
                                    e.printStackTrace();
                                }

                            }
                        }
                        // Returning true lets the frame draw.
                        return true;
                    }
                });

                // The media view fills the frame. The size listener above was registered first, so
                // it runs on the first draw after this add.
                fl_videoView.addView(mediaView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                // Without a media view, the main image is fetched asynchronously. An empty URL
                // leaves the frame empty. A loaded bitmap is stretched with FIT_XY over the frame
                // and becomes a click target.
                String imgUrl = ad.getMainImageUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    new NormalLoadPictrue().getPicture(imgUrl, new NormalLoadPictrue.PicLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            ImageView imgView = new ImageView(mContext);
                            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imgView.setImageBitmap(bitmap);
                            fl_videoView.addView(imgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            mClickView.add(imgView);
                        }

                        @Override
                        public void onFail() {
                            VigameLog.i(TAG, "loadImage failed");
                        }
                    });
                }
            }
        }
        //icon和title
        {
            // A row or title hidden by an earlier render of the reused view shows again.
            ll_tittle.setVisibility(View.VISIBLE);
            tv_tittle.setVisibility(View.VISIBLE);
            // With an icon URL, the icon load decides the layout. On success the row stays visible
            // for the icon and only an empty title is hidden. On failure, or with no URL, an empty
            // title hides the whole row.
            if (!TextUtils.isEmpty(ad.getAdChoiceIconUrl())) {
                new NormalLoadPictrue().getPicture(ad.getAdChoiceIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        img_icon.setImageBitmap(bitmap);
                        if (TextUtils.isEmpty(ad.getTitle())) {
                            tv_tittle.setVisibility(View.GONE);
                        } else {
                            tv_tittle.setText(ad.getTitle());
                        }
                        // hasTitle is passed as true because the row remains visible with the
                        // icon, even when the title text is hidden.
                        setMiddleLayoutParams(rl_middle,true, !TextUtils.isEmpty(ad.getDescriptionText()));
                    }

                    @Override
                    public void onFail() {
                        // Without an icon, the row stays only when there is title text, and the
                        // middle area's bottom margin follows that.
                        boolean hasTitle = false;
                        if (!TextUtils.isEmpty(ad.getTitle())) {
                            hasTitle = true;
                            tv_tittle.setText(ad.getTitle());
                        } else {
                            ll_tittle.setVisibility(View.GONE);
                        }
                        setMiddleLayoutParams(rl_middle,hasTitle, !TextUtils.isEmpty(ad.getDescriptionText()));
                    }
                });
            } else {
                boolean hasTitle = false;
                if (!TextUtils.isEmpty(ad.getTitle())) {
                    hasTitle = true;
                    tv_tittle.setText(ad.getTitle());
                } else {
                    ll_tittle.setVisibility(View.GONE);
                }
                setMiddleLayoutParams(rl_middle,hasTitle, !TextUtils.isEmpty(ad.getDescriptionText()));
            }
        }
        //desc
        {
            // The description is shown only when the ad has text. Its visibility is reset on each
            // render.
            if (!TextUtils.isEmpty(ad.getDescriptionText())) {
                tv_desc.setText(ad.getDescriptionText());
                tv_desc.setVisibility(View.VISIBLE);
            } else {
                tv_desc.setVisibility(View.GONE);
            }
        }
        {
            // The button is shown only with call-to-action text. The "toast" value stored in
            // mADParam is set to fixed text with a button and cleared without one.
            if (!TextUtils.isEmpty(ad.getCallToActionText())) {
                tv_action.setText(ad.getCallToActionText());
                tv_action.setVisibility(View.VISIBLE);
                mADParam.setValue("toast","正在下载中");
            } else {
                tv_action.setVisibility(View.GONE);
                mADParam.setValue("toast","");
            }
            // The label of an earlier render leaves the reused row, which holds one label.
            ll_tittle.removeView(mAdFrom);
            // A source label is added only when the ad has a source. It is appended after the
            // existing children of the title row.
            if (!TextUtils.isEmpty(ad.getAdFrom())) {
                TextView ad_from = new TextView(mContext);
                ad_from.setTextSize(TypedValue.COMPLEX_UNIT_PX,mWidth * 30/720);
                ad_from.setText(ad.getAdFrom() != null ? ad.getAdFrom() : "");
                // This second setTextSize replaces the pixel size set above. The title's 30 px at
                // density 2 becomes px2dip 15, passed as sp.
                ad_from.setTextSize(px2dip(tv_tittle.getTextSize()));
                ad_from.setTextColor(Color.BLACK);
                ll_tittle.addView(ad_from);
                // Remembered so the next render removes this label before adding its own.
                mAdFrom = ad_from;
            }
        }
        {
            // Closing is left entirely to the registered callback. With no callback set, the
            // button does nothing.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnCloseCallback != null){
                        mOnCloseCallback.onClose();
                    }
                }
            });
        }

        // Click targets are gathered after all views are set, including ones hidden as GONE above.
        mClickView.add(rl_adContent);
        mClickView.add(img_icon);
        mClickView.add(tv_tittle);
        mClickView.add(tv_desc);
        mClickView.add(tv_action);

        // Each render registers one such listener. It fires on the first draw where the media
        // frame has a non-zero width and height, then removes itself.
        fl_videoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (!openMsgFlg  && fl_videoView.getHeight() > 0 && fl_videoView.getWidth() > 0) {
                    openMsgFlg = true;
                    fl_videoView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // 保存素材区域的宽高
                    Context context = fl_videoView.getContext();
                    // The measured media box size is stored for later reads of this preferences
                    // file.
                    SharedPreferences.Editor editor = context.getSharedPreferences(TopOnAdManager.SP_NAME, Context.MODE_PRIVATE).edit();
                    editor.putInt("width", fl_videoView.getWidth());
                    editor.putInt("height", fl_videoView.getHeight());
                    // apply writes the preferences asynchronously, without blocking the draw.
                    editor.apply();
                }
                return true;
            }
        });
    }

    /**
     * Places the media area below the description. Its height is 426/720 of the width, which is
     * 426 px at width 720. The top margin is 90 px at width 720 with a description, else 10 dp.
     * The bottom margin is 10 dp only when the title row is hidden.
     */
    private void setMiddleLayoutParams(RelativeLayout layout, boolean hasTitle, boolean hasDesc) {
        // The width is recomputed the same way as in renderAdView, so a non-numeric "width" value
        // throws here as well.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        String sWidth = mADParam.getValue("width");
        if(sWidth.length() > 0){
            width = Integer.parseInt(sWidth);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width,
               width * 426/720);
        int margin = dip2px(10);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        if (hasDesc) {
            lp.topMargin = width * 30*3/720;
        } else {
            lp.topMargin = margin;
        }
        if (!hasTitle) {
            lp.bottomMargin = margin;
        }
        layout.setLayoutParams(lp);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5, which becomes 28.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Rounds the same way. For example, 30 px at density 2 gives 15 + 0.5, which becomes 15.
     */
    private int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns the live list, not a copy, so an image added after an asynchronous load also appears
     * in it.
     */
    public List<View> getClickView(){
        return mClickView;
    }

    /**
     * Implemented by the caller to remove the ad when the close button is tapped.
     */
    public interface OnCloseCallback{
        public void onClose();
    }

}
