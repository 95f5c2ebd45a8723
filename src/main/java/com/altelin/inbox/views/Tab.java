/*
 * A custom tab button inflated from R.layout.tabview and placed directly inside a TabWidget.
 * Touching an unselected tab asks the parent TabWidget to select it. Selection comes back through
 * selectTab, which redraws a 4-pixel underline sized to the inner button and, when selected,
 * notifies the TabClickListener. Child views are looked up in onAttachedToWindow, so setCount and
 * the redraw code need the tab attached first. A one-shot layout listener marks the tab visible,
 * and nothing is redrawn or notified before that.
 */
package com.altelin.inbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.app.alerts.R;

public class Tab extends LinearLayout{

    private LinearLayout button_inner;
    RelativeLayout button_outer;
    private RelativeLayout content_count_parent;
    private TextView title;
    boolean isSelected=false;
    boolean isVisible=false;
    LayoutInflater minflater;
    TabWidget tabPanel;
    private String title_text;
    Context mContext;
    private int tabWidth;
    private int msgCount;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public Tab(Context context, AttributeSet attrs){
        super(context,attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Tab,
                0, 0);

        try {
            // title_text is null when the customtitle attribute is absent. The finally block
            // recycles the TypedArray even if the read throws.
            title_text = a.getString(R.styleable.Tab_customtitle);
        } finally {
            a.recycle();
        }
        msgCount = 0;
        tabWidth = 0;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        mContext = context;
        minflater =  LayoutInflater.from(context);
        // attachToRoot is true, so the tabview children become direct children of this
        // LinearLayout.
        minflater.inflate(R.layout.tabview, this, true);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // On the first layout pass the tab becomes visible and applies any selection set
                // earlier through selectTab, which did nothing while isVisible was false. The
                // listener then removes itself, using the renamed method from API 16 on and the
                // older name below that.
                isVisible = true;
                onSelectTab();

                ViewTreeObserver obs = getViewTreeObserver();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void setCount(int count){
        TextView tv = (TextView)findViewById(R.id.message_count_info);
        Log.d("Tab", "Setting count for tab: " + title_text);
        if(count>0){
            // The count is shown with at least two digits, e.g. 7 shows "07" and 123 shows "123".
            // Zero or a negative count hides the badge, but msgCount stores the value either way.
            tv.setText(""+String.format("%02d", count));
            content_count_parent.setVisibility(View.VISIBLE);
        }
        else{
            content_count_parent.setVisibility(View.GONE);
        }
        msgCount = count;
    }

    public int getMsgCount() {
        return msgCount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press on an unselected tab triggers selection. Every event still goes to super so
        // the children receive it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){

            Log.e("Tab", "touched");
            if(!isSelected)
                tabPanel.setSelectedTab(this);
        }
        else if(ev.getAction() == MotionEvent.ACTION_UP)
            Log.e("Tab", "Released");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        Log.d("Tab", "Attched to window");
        // The cast requires the direct parent to be a TabWidget. Any other parent throws
        // ClassCastException on attach.
        tabPanel = (TabWidget)getParent();
        button_outer = (RelativeLayout)findViewById(R.id.button_outer);
        button_inner = (LinearLayout) findViewById(R.id.button_inner);
        content_count_parent = (RelativeLayout)findViewById(R.id.content_count_parent);
        title  = (TextView)findViewById(R.id.title);
        // When a selected tab's inner button changes width, the underline is rebuilt to match.
        // tabWidth holds the last width seen and starts at 0, so the first layout of a selected
        // tab with any nonzero width redraws it.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                int width = button_inner.getWidth();
                if(isSelected && tabWidth!=width)
                    refreshTabLayout();
                tabWidth = width;
            }
        };
        button_inner.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        title.setText(title_text);

    }

    @Override
    protected void onDetachedFromWindow() {
        if(layoutListener != null){
            // Unregistered on detach so a detached tab no longer reacts to layout passes. This
            // older method name is accepted on all API levels.
            button_inner.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    public void selectTab(boolean val){
        isSelected = val;
        onSelectTab();
    }
    /**
     * Only selection notifies the listener. A deselected tab just redraws without its underline.
     */
    private void onSelectTab(){
        if(isVisible){
            refreshTabLayout();

            if(isSelected)
                tlistener.onTabClick(this);

        }
    }

    private void refreshTabLayout(){
        // Index 1 holds the underline added by an earlier refresh, with the inner button at index
        // 0. Removing it first keeps at most one underline.
        if(button_outer.getChildAt(1)!= null){
            Log.d("Tab", "Removing underline: " + title_text);
            button_outer.removeViewAt(1);
        }

        if(isSelected){
            Log.d("Tab", "Underlining tab: " + title_text + " of width " + button_inner.getWidth());
            View underline = new View(mContext);
            // The width is read from button_inner at this moment, so a refresh before layout gives
            // a zero-width line until the width listener redraws it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(button_inner.getWidth(), 4);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.button_inner);
            underline.setLayoutParams(params);
            underline.setBackgroundColor(Color.parseColor("#006298"));
            button_outer.addView(underline);
            title.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            // Both branches set the title to white, so only the underline marks the selected tab.
            button_outer.setEnabled(true);
            title.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
    TabClickListener tlistener;
    public void setTabClickListener(TabClickListener tl){
        tlistener = tl;
    }

    public interface TabClickListener{
        public void onTabClick(Tab tabView);
    }

}
