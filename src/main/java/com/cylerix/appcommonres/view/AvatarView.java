/*
 * Shows an avatar image with a text label whose colour and size come from XML attributes, which
 * are read before the child views are inflated and styled. Each loadAvatar overload first checks
 * that its host is usable. With no URL it loads the fallback drawable resource and shows the label
 * only when text is non-empty. With a URL it hides the label, loads the URL through ImageShow and
 * shows the label again only if that load fails. setAvatar and set forward to the Context or
 * Fragment overload.
 */
package com.cylerix.appcommonres.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.imageshow.ImageShow;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.util.DensityUtils;

/**
 * <AvatarView
 *       android:id="@+id/avatarView"
 *       android:layout_width="80dp"
 *       android:layout_height="80dp"
 *       app:textColor="@color/white"
 *       app:textSize="20sp"
 *       />
 */
public class AvatarView extends RelativeLayout {
    /**
     * Label colour as an ARGB int; -1, which is opaque white, stays when there are no attrs or the
     * textColor attribute is absent.
     */
    public int textColor = -1;
    /**
     * Label size in pixels; with a null AttributeSet the -1 reaches setTextSize in initView
     * unchanged.
     */
    public int textSize = -1;

    public TextView avatarText;
    public AppCompatImageView avatarImage;

    /**
     * Each constructor reads attributes before initView, because initView copies textColor and
     * textSize into the label.
     */
    public AvatarView(Context context) {
        super(context);
        readAttributes(context, null);
        initView();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }


    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
        initView();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // getColorStateList returns null when the attribute is unset, so textColor is overwritten
        // only inside the check; getDefaultColor takes the default-state colour.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        ColorStateList textColorList = array.getColorStateList(R.styleable.AvatarView_textColor);
        if(textColorList!=null) {
            textColor = textColorList.getDefaultColor();
        }
        // Falls back to 23dp converted to pixels, so on the XML path textSize is never -1.
        textSize = array.getDimensionPixelSize(R.styleable.AvatarView_textSize, DensityUtils.dpToPx(context.getResources(), 23.0F));
        array.recycle();
    }

    public final void initView() {
        // Inflating with this as root attaches the layout's views here, which lets the
        // findViewById calls below find them.
        View.inflate(getContext(), R.layout.layout_avatar_view, this);
        avatarImage = findViewById(ResourceIds.iv_img_avatar);
        avatarText = findViewById(ResourceIds.tv_txt_avatar);

        avatarText.setTextColor(textColor);
        // Pixel units because textSize already holds pixels; passing it as sp would scale it a
        // second time.
        avatarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void loadAvatar(Fragment fragment, String url, String text, int avatarDefaultImg) {
        // A fragment without a context is not attached, so nothing loads and the views keep their
        // previous state.
        if(fragment == null || fragment.getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ImageShow.getInstance().loadResource(fragment, avatarDefaultImg, avatarImage);
            // TextUtils.isEmpty counts null as empty; the label shows only when text has
            // characters, otherwise it is cleared and hidden.
            if (TextUtils.isEmpty(text)) {
                avatarText.setVisibility(GONE);
                avatarText.setText("");
            } else {
                avatarText.setVisibility(VISIBLE);
                avatarText.setText(text);
            }
        } else {
            // Hidden before the request starts so a previous avatar's text does not stay over the
            // new image.
            avatarText.setVisibility(GONE);
            avatarText.setText("");
            ImageShow.getInstance().loadUrl(fragment, url, avatarImage, avatarDefaultImg, new RequestListener<Drawable>() {
                // On failure the label shows text even when text is empty; returning false lets
                // Glide continue its usual failure handling on the target.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    avatarText.setVisibility(VISIBLE);
                    avatarText.setText(text);
                    return false;
                }

                // Returning false lets Glide set the drawable on the target as usual; the label
                // stays hidden.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    public void loadAvatar(Activity activity, String url, String text, int avatarDefaultImg) {
        // A destroyed activity returns early, so no request is started for it.
        if(activity == null || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ImageShow.getInstance().loadResource(activity, avatarDefaultImg, avatarImage);
            if (TextUtils.isEmpty(text)) {
                avatarText.setVisibility(GONE);
                avatarText.setText("");
            } else {
                avatarText.setVisibility(VISIBLE);
                avatarText.setText(text);
            }
        } else {
            avatarText.setVisibility(GONE);
            avatarText.setText("");
            ImageShow.getInstance().loadUrl(activity, url, avatarImage, avatarDefaultImg, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    avatarText.setVisibility(VISIBLE);
                    avatarText.setText(text);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    public void loadAvatar(Context context, String url, String text, int avatarDefaultImg) {
        // Only a null check here; this overload cannot tell whether the host is still alive.
        if(context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ImageShow.getInstance().loadResource(context, avatarDefaultImg, avatarImage);
            if (TextUtils.isEmpty(text)) {
                avatarText.setVisibility(GONE);
                avatarText.setText("");
            } else {
                avatarText.setVisibility(VISIBLE);
                avatarText.setText(text);
            }
        } else {
            avatarText.setVisibility(GONE);
            avatarText.setText("");
            ImageShow.getInstance().loadUrl(context, url, avatarImage, avatarDefaultImg, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    avatarText.setVisibility(VISIBLE);
                    avatarText.setText(text);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    /**
     * The name its callers use for loadAvatar.
     */
    public void setAvatar(Context context, String url, String text, int avatarDefaultImg) {
        // Overloads are picked by static type, so an Activity passed through this Context
        // parameter reaches loadAvatar(Context) and skips the isDestroyed check.
        loadAvatar(context, url, text, avatarDefaultImg);
    }

    public void setAvatar(Fragment fragment, String url, String text, int avatarDefaultImg) {
        loadAvatar(fragment, url, text, avatarDefaultImg);
    }

    public void set(Context context, String url, String text, int avatarDefaultImg) {
        // Another alias for loadAvatar(Context).
        loadAvatar(context, url, text, avatarDefaultImg);
    }
}
