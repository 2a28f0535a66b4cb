/*
 * Shows a pop-up menu dialog anchored to a view, as either an icon grid or a vertical list. `show`
 * packs its arguments into a `PopMenuConfig` and hands off to `showWithConfig`, which builds a
 * `PopMenuDialog`, shows it, then sets the status-bar text style. Showing the dialog runs
 * `onCreate`, which finds the views, applies fade and status-bar colour, then routes by
 * `config.type` to `setupIconMenu` or `setupListMenu`. `dismiss` plays exit animations first and
 * only closes the real dialog after the longest one ends, so the view fields set in `onCreate`
 * must exist before it is called.
 */
package ui.popmenu;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.drawable.DrawableUtils;
import app.util.TextViewUtil;
import app.ui.statusbar.StatusBarUtil;
import com.cylerix.android.dearcall.R;
import app.call.ResourceIds;
import ui.popmenu.adapter.MenuAdapter;
import app.util.DensityUtils;

/**
 * popmenu
 */
public class PopMenu
{
    /** 图标型菜单 */
    public static final int POPMENU_TYPE_ICON = 1;
    /** 列表型菜单 底部弹出, 位于锚点之上 */
    public static final int POPMENU_TYPE_LIST_TOP = 2;
    /** 列表型菜单 左侧弹出 */
    public static final int POPMENU_TYPE_LIST_RIGHT = 3;
    /** 列表型菜单 右侧弹出 */
    public static final int POPMENU_TYPE_LIST_LEFT = 4;
    /** 列表型菜单 顶部弹出 */
    public static final int POPMENU_TYPE_LIST_BOTTOM = 5;
    /** 列表型菜单 底部弹出 */
    public static final int POPMENU_TYPE_LIST_OVERALL = 6;

    /**
     * 显示PopMenu
     * @param anchorView 锚点View
     * @param type POPMENU_TYPE_XXX
     * @param backgroundColor 背景色 0 代表使用默认
     * @param statusBarColor 状态栏颜色
     * @param anchorOffset 锚点偏移
     * @param itemHeight 未使用
     * @param showDivider 为 false 时列表型菜单显示分割线
     */
    public static Dialog show(View anchorView, int type
        , int backgroundColor
        , MenuAdapter adapter
        , int statusBarColor
        , int anchorOffset, int itemHeight
        , final AdapterView.OnItemClickListener clickListener
        , boolean showDivider)
    {
        // Fields not set here keep their defaults: `fadeBackground` stays true and `listHeight`
        // stays 0, so the list keeps its layout height.
        PopMenuConfig config = new PopMenuConfig();

        config.type = type;
        config.anchorOffset = anchorOffset;
        config.statusBarColor = statusBarColor;
        config.backgroundColor = backgroundColor;

        return showWithConfig(anchorView, adapter, config, clickListener
            , showDivider);
    }

    /**
     * 显示PopMenu(使用 {@link PopMenuConfig})
     * @param anchorView 锚点View
     * @param config 配置
     * @param clickListener 项目点击监听
     * @param showDivider 为 false 时列表型菜单显示分割线
     */
    public static Dialog showWithConfig(View anchorView
        , MenuAdapter adapter
        , PopMenuConfig config
        , final AdapterView.OnItemClickListener clickListener
        , boolean showDivider)
    {
        Context context = anchorView.getContext();

        Dialog dialog = new PopMenuDialog(context, anchorView, adapter
            , config, clickListener, showDivider);
        // The window and views only exist after `show`, so the status-bar styling must come after
        // this call.
        dialog.show();

        applyStatusBarStyle(context, dialog);

        return dialog;
    }

    public static void applyStatusBarStyle(Context context, Dialog dialog)
    {
        // Light or dark status-bar text is chosen from the fixed popmenu background colour
        // resource, not from `config.backgroundColor`.
        boolean isLightColor = StatusBarUtil.isLightColor(ContextCompat.getColor(context, R.color.skinning_popmenu_background));

        // 状态栏字体颜色调整
        StatusBarUtil.setLightStatusBar(dialog.getWindow(), isLightColor);
    }

    /**
     * Animated dialog that plays entry animations in `onCreate` and delays the real dismiss until
     * its exit animations finish; it handles clicks on the root view and on the close icon.
     */
    public static class PopMenuDialog extends Dialog
        implements View.OnClickListener
    {
        public final View anchorView;
        public final MenuAdapter adapter;
        public final AdapterView.OnItemClickListener itemClickListener;
        public PopMenuConfig config;
        public boolean divider;

        /**
         * These view fields stay null until `onCreate` runs; `closeIcon` is only created for the
         * icon type.
         */
        public FrameLayout rootView;
        public View background;
        public RecyclerView list;
        public CardView card;
        public ImageView closeIcon;
        public PopMenuDialog(Context context, View anchorView
            , MenuAdapter adapter
            , PopMenuConfig config
            , AdapterView.OnItemClickListener itemClickListener
            , boolean divider)
        {
            super(context, R.style.PopMenuStyle);

            this.anchorView = anchorView;
            this.adapter = adapter;
            this.config = config;
            this.itemClickListener = itemClickListener;
            this.divider = divider;
        }

        /**
         * Skips the animated `dismiss` override; the delayed runnable posted in `dismiss` calls
         * this to actually close the window.
         */
        private void dismissSuper()
        {
            //Manually call super.dismiss to make it act immediately.
            super.dismiss();
        }

        public final void bindItemClicks()
        {
            if (itemClickListener != null) {
                // Wraps the caller's listener so that choosing an item starts the exit animation
                // before the caller is notified; when the adapter forwards a click, `parent` is
                // null.
                adapter.setOnItemClickListener((parent, view, position, id) -> {
                    dismiss();
                    itemClickListener.onItemClick(parent, view, position, id);
                });
            }
        }

        public final void setupListMenu()
        {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                list.getContext(),
                LinearLayoutManager.VERTICAL,
                false);
            list.setLayoutManager(mLayoutManager);

            bindItemClicks();

            // Divider 分割线
            if (!divider) {
                // Orientation value 1 is `DividerItemDecoration.VERTICAL`, so dividers are drawn
                // between rows.
                DividerItemDecoration dividerDecoration
                    = new DividerItemDecoration(getContext(), 1);
                dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_dialog_divider));
                list.addItemDecoration(dividerDecoration);
            }

            list.setAdapter(adapter);

            // The cast needs the card's parent in `layout_pop_menu` to be a `FrameLayout`;
            // otherwise a `ClassCastException` is thrown.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card
                .getLayoutParams();

            // Extra inset added to both the left and right margins further down; it stays 0 for
            // the BOTTOM and OVERALL types.
            int padding = 0;
            if (POPMENU_TYPE_LIST_TOP == config.type) {
                padding = DensityUtils.dp(25);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                // The margin grows rather than being replaced, so the card sits above the anchor's
                // height plus the offset. For example, a 48 px anchor with offset 10 adds 58 px to
                // the bottom margin.
                lp.bottomMargin += anchorView.getHeight()
                    + config.anchorOffset;
                lp.topMargin = DensityUtils.dp(5);
            }
            else if (POPMENU_TYPE_LIST_RIGHT == config.type) {
                padding = DensityUtils.dp(12);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.START;
                lp.topMargin = config.anchorOffset;
            }
            else if (POPMENU_TYPE_LIST_LEFT == config.type) {
                padding = DensityUtils.dp(12);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.END;
                lp.topMargin = config.anchorOffset;
            }
            else if (POPMENU_TYPE_LIST_BOTTOM == config.type) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP;
                lp.topMargin = config.anchorOffset;
            }
            else if (POPMENU_TYPE_LIST_OVERALL == config.type) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin += DensityUtils.dp(20);
                lp.topMargin = config.anchorOffset;
            }

            // Only a non-zero resource overrides the colour; with 0 the card keeps the colour from
            // the layout, unlike `applyCardBackground`, which falls back to a fixed resource.
            if (config.backgroundColor != 0) {
                card.setCardBackgroundColor(
                    ContextCompat.getColor(getContext(), config.backgroundColor));
            }

            // With the TOP type and a starting left margin of 0, both side margins become the
            // value from `DensityUtils.dp(25)`.
            TextViewUtil.setLeftMargin(lp
                , TextViewUtil.getLeftMargin(lp) + padding);
            TextViewUtil.setRightMargin(lp
                , TextViewUtil.getRightMargin(lp) + padding);

            // Animation
            Animation in = AnimationUtils.loadAnimation(getContext()
                , R.anim.pop_menu_icon_bottom_in);

            card.startAnimation(in);

            WindowManager.LayoutParams layoutParams
                = new WindowManager.LayoutParams();

            // The window attributes are copied so that other window settings survive. Only the
            // size is forced to fill the screen, so card gravity and margins are measured against
            // the whole window.
            Window window = getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(layoutParams);
        }

        @Override
        public void dismiss()
        {
            // Each branch starts its exit animations, then the real dismiss is posted after the
            // latest end time among them.
            Context context = getContext();

            Animation backOut = null;
            Animation cardOut = null;

            Animation iconOut = null;
            // Animation
            if (POPMENU_TYPE_ICON == config.type) {
                // Visible rows leave one after another, with row i starting after i*55 ms. With
                // three rows the offsets are 0, 55 and 110; `iconOut` ends up holding the last
                // row's animation.
                int childCount = list.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = list.getChildAt(i);

                    iconOut = AnimationUtils.loadAnimation(context
                        , R.anim.pop_menu_icon_item_out);
                    iconOut.setStartOffset(i * 55);
                    // Fill-after keeps each view at its final frame, so nothing snaps back before
                    // `dismissSuper` runs.
                    iconOut.setFillAfter(true);

                    view.startAnimation(iconOut);
                }

                cardOut = AnimationUtils.loadAnimation(context
                    , R.anim.pop_menu_icon_out);
                // 图标在图标消失完后开始消失
                cardOut.setStartOffset(iconOut != null
                    ? (iconOut.getDuration() + iconOut.getStartOffset())
                    : 0);
                // The card start offset is the last row's duration plus its offset: with a 150 ms
                // row animation and three rows it starts at 260 ms, or at 0 if the list has no
                // children.
                cardOut.setFillAfter(true);

                rootView.startAnimation(cardOut);
            }
            else {
                // Fading only applies when the background was faded in; otherwise `onCreate`
                // already hid it with `GONE`.
                if (config.fadeBackground) {
                    backOut = AnimationUtils.loadAnimation(context
                        , R.anim.fade_out);
                    backOut.setFillAfter(true);

                    background.startAnimation(backOut);
                }

                cardOut = AnimationUtils.loadAnimation(context
                    , R.anim.pop_menu_icon_bottom_out);
                cardOut.setFillAfter(true);

                card.startAnimation(cardOut);
            }

            // Last finish
            long latestAnimFinishTime = 0;
            // End time is duration plus start offset for each animation, and the largest one wins.
            // In the icon example the card's end is its duration plus 260 ms.
            if (cardOut != null) {
                latestAnimFinishTime
                    = cardOut.getDuration() + cardOut.getStartOffset();
            }

            if (backOut != null) {
                long dur = backOut.getDuration();

                latestAnimFinishTime = Math.max(latestAnimFinishTime
                    , dur + backOut.getStartOffset());
            }

            if (iconOut != null) {
                latestAnimFinishTime = Math.max(latestAnimFinishTime
                    , iconOut.getDuration() + iconOut.getStartOffset());
            }

            // The `isShowing` check makes a second `dismiss` call, such as an item click followed
            // by a root click, end as a no-op. Any exception from closing is caught and printed.
            background.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isShowing()) {
                            return;
                        }

                        dismissSuper();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, latestAnimFinishTime);
        }

        @Override
        public void onClick(View v)
        {
            if (closeIcon != null) {
                closeIcon.animate().rotation(0.0f);
            }

            dismiss();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            // Runs on the first `show`, so every view lookup and setup step below happens before
            // `PopMenu.applyStatusBarStyle` touches the window.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.layout_pop_menu);

            StatusBarUtil.setTranslucent(getWindow(), true);

            Context context = getContext();

            background = findViewById(ResourceIds.pop_menu_bk);
            list = (RecyclerView) findViewById(ResourceIds.rv_pop_menu_list);
            card = (CardView) findViewById(ResourceIds.view_card);

            // A non-zero value is assigned directly as the list's layout height; 0 leaves the
            // layout's own height.
            if (config.listHeight != 0) {
                FrameLayout.LayoutParams layoutParams
                    = (FrameLayout.LayoutParams) list.getLayoutParams();

                layoutParams.height = config.listHeight;
            }

            rootView = (FrameLayout) findViewById(ResourceIds.root_view);
            // A tap on the root area outside the menu views runs `onClick`, which dismisses the
            // menu.
            rootView.setOnClickListener(this);

            if (config.fadeBackground) {
                Animation in = AnimationUtils.loadAnimation(context
                    , R.anim.fade_in);

                background.startAnimation(in);
            }
            else {
                background.setVisibility(View.GONE);
            }

            // 状态栏颜色
            if (config.statusBarColor == 0) {
                // With no colour given, the icon type uses the popmenu background colour and list
                // types use the normal status-bar colour. A non-zero `statusBarColor` is passed
                // unchanged.
                int mColorId = (config.type == POPMENU_TYPE_ICON)
                    ? R.color.skinning_popmenu_background
                    : R.color.base_normal_status_bar;

                StatusBarUtil.setStatusBarColorCompat(context
                    , getWindow(), ContextCompat.getColor(getContext(), mColorId));
            }
            else {
                StatusBarUtil.setStatusBarColor(context, getWindow()
                    , config.statusBarColor);
            }

            // A type outside the six constants gets neither setup, so the list has no layout
            // manager or adapter.
            if (POPMENU_TYPE_ICON == config.type) {
                setupIconMenu();
            }
            else if (POPMENU_TYPE_LIST_TOP == config.type
                || POPMENU_TYPE_LIST_RIGHT == config.type
                || POPMENU_TYPE_LIST_LEFT == config.type
                || POPMENU_TYPE_LIST_BOTTOM == config.type
                || POPMENU_TYPE_LIST_OVERALL == config.type)
            {
                setupListMenu();
            }
        }

        public final void setupIconMenu()
        {
            Context context = getContext();
            Resources resources = context.getResources();
            // The close button's height matches the title bar height, and the same value drives
            // the vertical centering of its icon.
            int titleBarHeight = resources.getDimensionPixelSize(R.dimen.title_height);
            // Custom close button
            card.setClipToPadding(false);

            // 关闭按钮 Button
            closeIcon = new ImageView(context);
            closeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int titleIconColor = ContextCompat.getColor(context, R.color.c7);
            // The open icon is tinted with colour `c7`; the 45-degree rotation applied at the end
            // of setup turns it into the close icon.
            Drawable tintedDrawable = DrawableUtils.getTintedDrawable(anchorView.getContext()
                , R.drawable.svg_titlebar_open, titleIconColor);
            int iconSize = DensityUtils.dp(24);

            closeIcon.setOnClickListener(this);

            int closeButtonWidth = resources.getDimensionPixelSize(R.dimen.click_background_width);
            FrameLayout.LayoutParams lp
                = new FrameLayout.LayoutParams(
                    closeButtonWidth
                    , titleBarHeight);

            lp.gravity = Gravity.END;

            // Removing the view before adding it keeps `addView` from throwing if this icon
            // already has a parent.
            rootView.removeView(closeIcon);
            rootView.addView(closeIcon, lp);

            // Padding centres the 24 dp icon inside the button. For example, a 48 px wide button
            // with a 24 px icon gets 12 px on each side.
            int hMargin = (closeButtonWidth - iconSize) / 2;
            int verticalMargin = (titleBarHeight - iconSize) / 2;

            closeIcon.setPadding(hMargin, verticalMargin, hMargin
                , verticalMargin);
            tintedDrawable.setBounds(0, 0, iconSize, iconSize);
            closeIcon.setImageDrawable(tintedDrawable);

            // 操作列表
            applyCardBackground(card);

            // Column count follows item count: 5 items give 3 columns, 2 items give 2, and 0 items
            // give 1.
            int count = adapter.getItemCount();
            // At most 3 columns, and at least 1 so GridLayoutManager always gets a valid span
            // count.
            if (count >= 3) {
                count = 3;
            }
            else if (count < 1) {
                count = 1;
            }

            // The 50 dp top padding on the card keeps the grid below the top band, and the minimum
            // height keeps the card at least 183 dp tall when there are few rows.
            card.setPadding(0, DensityUtils.dp(50), 0, 0);
            card.setMinimumHeight(DensityUtils.dp(183));

            // Layout
            GridLayoutManager mLayoutManager = new GridLayoutManager(
                list.getContext(),
                count);
            list.setLayoutManager(mLayoutManager);
            list.setAdapter(adapter);

            bindItemClicks();

            // Animation
            Animation in = AnimationUtils.loadAnimation(context
                , R.anim.pop_menu_icon_in);

            rootView.startAnimation(in);

            // Animates to 45 degrees; `onClick` animates it back to 0 on close.
            closeIcon.animate().rotation(45);
        }

        /**
         * Always sets a colour: either the configured resource or the popmenu background colour.
         */
        public final void applyCardBackground(@NonNull CardView card)
        {
            if (config.backgroundColor != 0) {
                card.setCardBackgroundColor(
                    ContextCompat.getColor(getContext(), config.backgroundColor));
            }
            else {
                card.setCardBackgroundColor(ContextCompat.getColor(getContext()
                    , R.color.skinning_popmenu_background));
            }
        }
    }

    /**
     * Options read by `PopMenuDialog`. `type` should be one of the `POPMENU_TYPE_*` constants; a 0
     * in `backgroundColor`, `statusBarColor` or `listHeight` selects the default behaviour.
     */
    public static class PopMenuConfig
    {
        public int type;
        public int backgroundColor;
        public int statusBarColor;
        public int anchorOffset;
        /** 是否要对PopMenu背后的内容进行淡化处理 */
        public boolean fadeBackground = true;
        /**
         * Applied as a raw layout height in `onCreate` only when it is non-zero.
         */
        public int listHeight;
    }
}
