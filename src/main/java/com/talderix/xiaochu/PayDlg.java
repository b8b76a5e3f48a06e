/*
 * Shows a dialog with a title, a cancel button and a row of buttons that the caller supplies, all
 * inflated from the pay_dlg layout. Only the (context, theme, title) constructor inflates the
 * layout and finds the views. With the other constructors btnRoom stays null, so addChoice adds
 * nothing. Pressing cancel reports "100" through JniTestHelper.getOrderResult and then closes the
 * dialog.
 */
package com.talderix.xiaochu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bossgame.xiaochu.egame.R;

public class PayDlg extends Dialog implements View.OnClickListener {
	
	int countButton = 2;
	int mode;
	Button btn_cancel;
	LinearLayout btnRoom;
	TextView textVw;
	String strText;
	Context context;
	String strTitle;
	int realW;
	int realH;
	
	/**
	 * setContentView must come before the findViewById calls, because those only search the
	 * content it inflates; run them first and each lookup returns null.
	 */
	public PayDlg(Context context, int theme, String title) {
        super(context, theme);
        this.context = context;
        this.strTitle = title;
        setContentView(R.layout.pay_dlg);

		btn_cancel = findViewById(R.id.button_cancel);
		btn_cancel.setOnClickListener(this);

		TextView txtTitle = findViewById(R.id.title);
		txtTitle.setText(strTitle);
		btnRoom = findViewById(R.id.choices);
    }


    public PayDlg(Context context) {
        super(context);
    }

    public PayDlg(Context context, int theme) {
        super(context, theme);
    }
    
    
    public PayDlg(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    public PayDlg(Context context, String title) {
    	super(context);
        this.context = context;
        this.strTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v)
    {
    	switch(v.getId())
    	{
    	    // getOrderResult("100") is called before cancel(), so the result is always reported,
    	    // whether or not anything listens for the cancel.
    	    case R.id.button_cancel:
    	    	JniTestHelper.getOrderResult("100");
    	    	cancel();
    			break;
    			
    	}
    }
    
    public void setText(String str)
    {
    	strText = str;
    }
    
    
    /**
     * Wraps each button in its own centered RelativeLayout with the button_back background and
     * appends the wrappers to btnRoom in array order, so three buttons give three wrappers. When
     * btnRoom is null, for example after any constructor other than the title one, the method does
     * nothing. An empty array adds nothing.
     */
    @SuppressLint("NewApi")
	public void addChoice(Button[] btns)
    {
    	if(btnRoom!=null)
    	{
    		for(int i=0;i<btns.length;i++)
    		{
    			btnRoom.setGravity(Gravity.CENTER);
    			RelativeLayout layout = new RelativeLayout(context);
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        // Layout widths are raw pixels, so each wrapper is 240 px wide on every screen
		        // density; the height stays WRAP_CONTENT.
		        lp.width = 240;
		        layout.setLayoutParams(lp);
		        layout.setBackgroundResource(R.drawable.button_back);
		        layout.setGravity(Gravity.CENTER);
	            layout.addView(btns[i]);
    			btnRoom.addView(layout);
    		}
    	}
    }
}
