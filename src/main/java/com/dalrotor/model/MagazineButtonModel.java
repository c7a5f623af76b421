package com.dalrotor.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrotor.zenenergy.R;

/**
 * The Read / Download button of a magazine row: a coloured button with its text, a spinner and a
 * progress mask whose width shows the download's progress.
 */
public class MagazineButtonModel extends RelativeLayout {

	private RelativeLayout actionBtn;
	private TextView btnText;
	private View spinner;
	private View progressMask;

	public MagazineButtonModel(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.magazine_button, this, true);
		actionBtn = (RelativeLayout) findViewById(R.id.action_btn);
		btnText = (TextView) findViewById(R.id.btn_text);
		spinner = findViewById(R.id.btn_spinner);
		progressMask = findViewById(R.id.progress_mask);
	}

	public RelativeLayout getActionBtn() {
		return actionBtn;
	}

	public TextView getBtnText() {
		return btnText;
	}

	public View getSpinner() {
		return spinner;
	}

	public View getProgressMask() {
		return progressMask;
	}
}
