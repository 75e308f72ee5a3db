/*
 * Lets the user view, edit and save a stored profile: nickname, sex, age, height and weight.
 * onCreate reads the current user id from SharedPreferencesHelper and loads that record through
 * UserInfoDB. initView and initData then bind the widgets and fill them, or start a blank profile
 * that defaults to man. Sex is picked in a single-choice dialog, while age, height and weight each
 * open one of three inline wheel panels, only one of which is shown at a time; each panel's OK
 * button writes the picked number into the shared user object. saveUser validates that object,
 * persists it, stores the returned id as the current user, and then leaves according to the flag
 * extra.
 */
package com.vellenia.jindouyun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.jindouyun.R;
import com.vellenia.jindouyun.SjtyApplication;
import com.vellenia.jindouyun.bean.UserInfo;
import com.vellenia.jindouyun.db.UserInfoDB;
import com.vellenia.jindouyun.utils.Constant;
import com.vellenia.jindouyun.utils.SharedPreferencesHelper;
import com.vellenia.jindouyun.weidget.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button backBt, rightBt; // 返回按钮,确定按钮

	/**
	 * Launch mode taken from the "flag" extra: 2 means just finish on back or save, while any
	 * other value (default 1) moves on to another activity.
	 */
	private int flag = 1;

	private TextView titleName; // 标题

	private EditText nickNameText;
	private RelativeLayout sexView, ageView, heightView, weightView;

	private TextView sexText, ageText, heightText, weightText;

	/**
	 * Profile being edited; the dialog and wheel buttons write into it directly and saveUser
	 * persists it. It is never null once initData has run.
	 */
	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SjtyApplication.getInstance().addActivity(this);

		flag = getIntent().getIntExtra("flag", 1);

		setContentView(R.layout.activity_user_info);

		// 返回按钮
		backBt = (Button) findViewById(R.id.back);
		backBt.setVisibility(View.VISIBLE);
		backBt.setBackgroundResource(R.drawable.back_icon);
		backBt.setOnClickListener(this);

		// 确定按钮
		rightBt = (Button) findViewById(R.id.rightBt);
		rightBt.setVisibility(View.VISIBLE);
		rightBt.setBackgroundResource(R.drawable.ok);
		rightBt.setOnClickListener(this);

		// 标题
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText(getString(R.string.userinfo));

		// The saved user id decides which record is edited; if the query returns null, initData
		// starts a fresh profile instead.
		int userId = SharedPreferencesHelper.getInstance(this).getUserId();
		user = new UserInfoDB(getApplicationContext()).queryUserInfoById(userId);

		// initView must run before initData, because initData writes into the text views that
		// initView looks up.
		initView();
		initData();
	}
	private RelativeLayout ageWheelView,heightWheelView,weightWheelView;
	private void initView() {

		nickNameText = (EditText) findViewById(R.id.nickNameText);

		sexView = (RelativeLayout) findViewById(R.id.sexView);
		sexView.setOnClickListener(this);
		ageView = (RelativeLayout) findViewById(R.id.ageView);
		ageView.setOnClickListener(this);
		heightView = (RelativeLayout) findViewById(R.id.heightView);
		heightView.setOnClickListener(this);
		weightView = (RelativeLayout) findViewById(R.id.weightView);
		weightView.setOnClickListener(this);

		sexText = (TextView) findViewById(R.id.sexText);
		ageText = (TextView) findViewById(R.id.ageText);
		heightText = (TextView) findViewById(R.id.heightText);
		weightText = (TextView) findViewById(R.id.weightText);
		
		ageWheelView=(RelativeLayout) findViewById(R.id.ageWheelView);
		heightWheelView=(RelativeLayout) findViewById(R.id.heightWheelView);
		weightWheelView=(RelativeLayout) findViewById(R.id.weightWheelView);

	}

	private void initData() {
		if(user==null){
			user=new UserInfo();
			// A new profile starts as man so the sex dialog has a valid checked index; age, height
			// and weight are left for the user to pick and are checked by saveUser.
			user.setSex(Constant.MAN);
			
			sexText.setText(getString(R.string.man));
		}else {
			nickNameText.setText(user.getNickName());
			if (user.getSex() == Constant.MAN) {
				sexText.setText(getString(R.string.man));
			} else {
				sexText.setText(getString(R.string.woman));
			}
			ageText.setText("" + user.getAge());
			heightText.setText(user.getHeight() + "cm");
			weightText.setText(user.getWeight() + "kg");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sexView:
			editSex();
			break;
		case R.id.ageView:
			editAge();
			break;
		case R.id.heightView:
			editHeight();
			break;
		case R.id.weightView:
			editWeight();
			break;

		case R.id.rightBt:
			saveUser();

			break;
		case R.id.back:
			// With flag 2 the screen just closes; otherwise back leads to BleListActivity.
			if (flag == 2) {
				finish();
			} else {
				Intent intent = new Intent(UserInfoActivity.this, BleListActivity.class);
				startActivity(intent);
				finish();
			}

			break;
		default:
			break;
		}
	}

	public void editSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.sexDialog));
		String[] sex = { getResources().getString(R.string.man), getResources().getString(R.string.woman) };
		final int shownSex = user.getSex();
		// The stored sex is used directly as the checked index into the two labels, and the tapped
		// index is stored back, so sex values must stay 0 or 1 and follow the man, woman order of
		// the array.
		builder.setSingleChoiceItems(sex, user.getSex(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {// which参数即为选中的结果，是int型

				// Written as soon as a choice is tapped; Cancel puts back the sex the dialog
				// opened with, and Sure only refreshes sexText.
				user.setSex(which);
			}
		});
		builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setSex(shownSex);
			}
		});
		builder.setPositiveButton(getResources().getText(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (user.getSex() == Constant.MAN) {
					sexText.setText(R.string.man);
				} else {
					sexText.setText(R.string.woman);
				}
			}
		});
		builder.show();

	}

	private void editAge() {
		
		// Only one wheel panel is visible at a time, so opening age hides the other two.
		ageWheelView.setVisibility(View.VISIBLE);
		weightWheelView.setVisibility(View.GONE);
		heightWheelView.setVisibility(View.GONE);
		
		// Labels, selection and button listeners are set again each time the panel opens.
		ageWheel = (CycleWheelView) findViewById(R.id.ageWheel);
		// Labels run "01" to "99", so label index = age - 1; single digits get a leading zero so
		// every label is two characters wide.
		List<String> ageData = new ArrayList<String>();
		for (int i = 1; i < 100; i++) {
			if (i < 10) {
				ageData.add("0" + i);
			} else {
				ageData.add("" + i);
			}

		}
		ageWheel.setLabels(ageData);
		ageWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
		ageWheel.setCycleEnable(true);
		
		// An unset age of 0 preselects index 19, label "20"; a stored age of 35 selects index 34,
		// label "35".
		if (user.getAge() == 0) {
			ageWheel.setSelection(19);
		} else {
			ageWheel.setSelection( user.getAge()-1);
		}

		// A failure to set five visible rows is only logged, and the panel still opens.
		try {
			ageWheel.setWheelSize(5);
		} catch (CycleWheelView.CycleWheelViewException e) {
			e.printStackTrace();
		}

		ageWheel.setAlphaGradual(0.6f);
		ageWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
		ageWheel.setSolid(Color.WHITE, Color.WHITE);
		ageWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				// Maps the wheel index back to a value, e.g. position 34 gives age 35; the value
				// stays in the field, not in user, until OK is pressed.
				age = position + 1;

			}
		});

		Button ageCancelBt = (Button) findViewById(R.id.ageCancelBt);
		ageCancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancel only hides the panel; user and ageText keep their old values.
				ageWheelView.setVisibility(View.GONE);

			}
		});

		Button ageOkBt = (Button) findViewById(R.id.ageOkBt);

		ageOkBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// OK copies whatever age the listener last stored; the field keeps its previous
				// value (initially 0) until the wheel reports a selection.
				ageWheelView.setVisibility(View.GONE);
				ageText.setText("" + age);
				user.setAge(age);

			}
		});
	}

	/**
	 * Pending wheel picks, kept across openings; each panel's OK button saves its own value into
	 * user.
	 */
	int age = 0;
	int height = 0;
	int weight = 0;

	private CycleWheelView ageWheel, heightWheel, weightWheel;

	private void editHeight() {
		
		ageWheelView.setVisibility(View.GONE);
		weightWheelView.setVisibility(View.GONE);
		heightWheelView.setVisibility(View.VISIBLE);
		
		heightWheel = (CycleWheelView) findViewById(R.id.heightWheel);
		List<String> heightData = new ArrayList<String>();
		// Height labels run "01" to "199", 199 entries, with index = height - 1.
		for (int i = 1; i < 200; i++) {
			if (i < 10) {
				heightData.add("0" + i);
			} else {
				heightData.add("" + i);
			}

		}
		heightWheel.setLabels(heightData);
		heightWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
		heightWheel.setCycleEnable(true);
		// An unset height of 0 preselects index 169, label "170".
		if (user.getHeight() == 0) {
			heightWheel.setSelection(169);
		} else {
			heightWheel.setSelection( user.getHeight()-1);
		}

		try {
			heightWheel.setWheelSize(5);
		} catch (CycleWheelView.CycleWheelViewException e) {
			e.printStackTrace();
		}

		heightWheel.setAlphaGradual(0.6f);
		heightWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
		heightWheel.setSolid(Color.WHITE, Color.WHITE);
		heightWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				// Same mapping as age: position 169 gives a height of 170.
				height = position + 1;

			}
		});

		Button heightCancelBt = (Button) findViewById(R.id.heightCancelBt);
		heightCancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancel hides the panel without touching user or heightText.
				heightWheelView.setVisibility(View.GONE);

			}
		});

		Button heightOkBt = (Button) findViewById(R.id.heightOkBt);

		heightOkBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				heightWheelView.setVisibility(View.GONE);

				// The pending height goes into both the label, with a "cm" suffix, and user.
				heightText.setText(height + "cm");
				user.setHeight(height);

			}
		});

	}

	private void editWeight() {
		
		ageWheelView.setVisibility(View.GONE);
		heightWheelView.setVisibility(View.GONE);
		weightWheelView.setVisibility(View.VISIBLE);
		
		weightWheel = (CycleWheelView) findViewById(R.id.weightWheel);
		List<String> weightData = new ArrayList<String>();
		// Weight uses the same 1 to 199 scale as height.
		for (int i = 1; i < 200; i++) {
			if (i < 10) {
				weightData.add("0" + i);
			} else {
				weightData.add("" + i);
			}

		}
		weightWheel.setLabels(weightData);
		weightWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
		weightWheel.setCycleEnable(true);
		// An unset weight of 0 preselects index 79, label "80".
		if (user.getWeight() == 0) {
			weightWheel.setSelection(79);
		} else {
			weightWheel.setSelection(user.getWeight()-1);
		}

		try {
			weightWheel.setWheelSize(5);
		} catch (CycleWheelView.CycleWheelViewException e) {
			e.printStackTrace();
		}

		weightWheel.setAlphaGradual(0.6f);
		weightWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
		weightWheel.setSolid(Color.WHITE, Color.WHITE);
		weightWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				weight = position + 1;

			}
		});

		Button weightCancelBt = (Button) findViewById(R.id.weightCancelBt);
		weightCancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				weightWheelView.setVisibility(View.GONE);

			}
		});

		Button weightOkBt = (Button) findViewById(R.id.weightOkBt);

		weightOkBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				weightWheelView.setVisibility(View.GONE);
				// The pending weight goes into both the label, with a "kg" suffix, and user.
				weightText.setText(weight + "kg");
				user.setWeight(weight);

			}
		});
	}

	private void saveUser() {
		// The nickname is read from the field only here and is trimmed, so a name of only spaces
		// counts as empty.
		String nickName = nickNameText.getText().toString().trim();
		user.setNickName(nickName);
		// Checks run in the order nickname, age, height, weight; only the first failure is
		// toasted, and nothing is saved. A value of 0 counts as not chosen.
		if (user.getNickName() == null || user.getNickName().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.nickname_error), Toast.LENGTH_SHORT).show();
		} else if (user.getAge() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.age_error), Toast.LENGTH_SHORT).show();
		} else if (user.getHeight() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.height_error), Toast.LENGTH_SHORT).show();
		} else if (user.getWeight() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.weight_error), Toast.LENGTH_SHORT).show();
		} else {
			// The returned row id becomes the current user id, so the next onCreate loads this
			// record.
			long result = new UserInfoDB(getApplicationContext()).insertOrUpdate(user);
			SharedPreferencesHelper.getInstance(this).setUserId((int) result);
			Toast.makeText(getApplicationContext(), getString(R.string.opreate_success), Toast.LENGTH_SHORT).show();
			// Flag 2 returns to the caller; otherwise the app continues to MainActivity.
			if (flag == 2) {
				finish();
			} else {
				Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}
}
