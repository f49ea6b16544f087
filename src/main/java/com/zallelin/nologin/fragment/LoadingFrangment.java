/*
 * Shows one loading-page image: newInstance stores the drawable id under "postion", and
 * onCreateView inflates a layout whose root is the ImageView, stretching only loading1 and
 * loading2 with FIT_XY.
 */
package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class LoadingFrangment extends Fragment {

	
	public static LoadingFrangment newInstance(int image){
		LoadingFrangment frangment=new LoadingFrangment();
		Bundle bundle=new Bundle();
		bundle.putInt("postion", image);
		frangment.setArguments(bundle);
		return frangment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frangment_loading, container,false);
		// The inflated root itself is cast, so the layout's root must be an ImageView.
		ImageView iv=(ImageView) view;
		int image_id=getArguments().getInt("postion");
		if(image_id==R.drawable.loading1||image_id==R.drawable.loading2){
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		iv.setImageResource(image_id);
		return view;
	}
}
