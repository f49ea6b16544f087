/*
 * Wraps a bottom TipsDialog holding two WheelViews: a scrollable list of strings and a fixed wheel
 * showing only the label. Scrolling restyles the adapter's rows so the one matching the selection
 * is large and highlighted. Confirm passes the label and the selected index to a
 * WheelConfimListener, and cancel notifies it. changeWheelData rebuilds the adapters so the dialog
 * can be reused with a new list and title.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class WheelDialog implements View.OnClickListener{
	private Context context;
	private TipsDialog wheelDialog;
	private Button confim;
	private Button cancel;
	private WheelView wheelView;
	private WheelView wheelView2;
	private Button bt_title;
	private ArrayList<String> list;
	/**
	 * Index into list to start on; a value of -1 from the caller becomes 0 in the constructor.
	 */
	private int currentItem;
	private String label;
	private int maxsize=24;//选中项的字号
	/**
	 * Text size for every row that is not the selected one.
	 */
	private int minsize=14;
	private String value="";
	private WheelConfimListener listener;
	private boolean isDismiss=true;
	private WheelAdapter wheelAdapter;
	
	/**
	 * All view lookups run on the dialog from creatBottomDialog, so R.layout.dialog_wheel must
	 * contain these ids. The title stays empty until show or changeWheelData sets it.
	 */
	public WheelDialog(Context context, ArrayList<String> list,String label, int currentItem) {
		this.context = context;
		this.list=list;
		this.label=label;
		if(currentItem==-1){
			this.currentItem=0;
		}else{
			this.currentItem=currentItem;
		}
		wheelDialog=TipsDialog.creatBottomDialog(context, R.layout.dialog_wheel);
		cancel=(Button) wheelDialog.findViewById(R.id.button_wheel_cancel);
		cancel.setOnClickListener(this);
		confim=(Button) wheelDialog.findViewById(R.id.button_wheel_confim);
		confim.setOnClickListener(this);
		wheelView=(WheelView) wheelDialog.findViewById(R.id.wheelView1);
		wheelView2=(WheelView) wheelDialog.findViewById(R.id.wheelView2);
		bt_title=(Button) wheelDialog.findViewById(R.id.button_title);
		initWheelData();
	}
	
	private void initWheelData(){
		ArrayList<String> list2=new ArrayList<String>();
		list2.add(label);
		// The label wheel holds a single entry at index 0, so it has nothing else to scroll to.
		WheelAdapter wheelAdapter2=new WheelAdapter(context, list2,0,maxsize,minsize);
		wheelAdapter=new WheelAdapter(context,list, currentItem,maxsize,minsize);
		wheelView2.setViewAdapter(wheelAdapter2);
		// Both the change and scroll-finished listeners read the field wheelAdapter, so after
		// changeWheelData they restyle the newest adapter's rows.
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
		        setTextviewSize(currentText, wheelAdapter);
			}

		});
		
		wheelView.setVisibleItems(7);
		wheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) wheelAdapter.getItemText(wheel
						.getCurrentItem());
				setTextviewSize(currentText, wheelAdapter);
			}
		});
		
		wheelView.setViewAdapter(wheelAdapter);
        // Set after the adapter is attached, since the index refers to adapter rows.
        wheelView.setCurrentItem(currentItem);
	}
	/**
	 * currentItem is stored as given here, without the constructor's mapping of -1 to 0.
	 */
	public void changeWheelData(String title,int currentItem,ArrayList<String> list){
		bt_title.setText(title);
		this.currentItem=currentItem;
		this.list=list;
		initWheelData();
	}
	public void show(String title){
		bt_title.setText(title);
		wheelDialog.show();
	}
	/**
	 * Rows are matched by text, not by index, so duplicate strings in the list are all
	 * highlighted. The item text must be non-null, since equals is called on it.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		int size = adapter.getTestViews().size();
		for (int i = 0; i < size; i++) {
			TextView currentText = (TextView) adapter.getTestViews().get(i);
			if (curriteItemText.equals(currentText.getText().toString())) {
				currentText.setTextSize(maxsize);
				currentText.setTextColor(Color.parseColor("#fa5528"));
			} else {
				currentText.setTextColor(Color.BLACK);
				currentText.setTextSize(minsize);
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_wheel_confim:
			// Reports the label with the current index into list. The listener must be set through
			// setOnWheelListener before either button is pressed, because it is used without a
			// null check.
			listener.setUserData(label, wheelView.getCurrentItem());
			wheelDialog.dismiss();
			break;
		case R.id.button_wheel_cancel:
			// The dialog is dismissed before the listener is notified, so the listener sees it
			// already closed.
			wheelDialog.dismiss();
			listener.cancel();
			break;
		default:
			break;
		}
	}
	public void setOnWheelListener(WheelConfimListener Listener){
		listener=Listener;
	}
	public interface WheelConfimListener {
		public void setUserData(String item,int position);
		public void cancel(); 
	}

}
