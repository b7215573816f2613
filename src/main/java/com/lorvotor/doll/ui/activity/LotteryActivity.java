/*
 * A one-time spin. The first click picks a prize at random, adds it to the coins saved in shared
 * preferences, turns the wheel and shows the amount. Later clicks do nothing for as long as this
 * activity lives.
 */
package com.lorvotor.doll.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvotor.doll.R;
import com.lorvotor.doll.base.BaseActivity;

import java.util.Random;

/**
 * 商店的幸运转盘：转一次，随机得到金币
 */
public class LotteryActivity extends BaseActivity implements View.OnClickListener {
	static final float[] PRIZES = { 0.5f, 1f, 1.5f, 2f, 3f, 5f };
	static Random random = new Random();

	private View wheel;
	private TextView result;
	private Boolean isSpun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		wheel = $(R.id.lottery_wheel);
		result = (TextView) $(R.id.lottery_result);
		$(R.id.lottery_start, true);
	}

	@Override
	public void onClick(View v) {
		// The flag is never reset, so only the first click counts until the activity is recreated.
		if (isSpun) {
			return;
		}
		isSpun = true;
		int index = random.nextInt(PRIZES.length);
		float prize = PRIZES[index];
		SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sp.edit().putFloat("Coins", sp.getFloat("Coins", 0) + prize)
				.putFloat("preClickTime", System.currentTimeMillis()).commit();
		// The wheel turns four full turns plus the prize's share of one turn. For example, index 2
		// of six gives 1440 + 2 × 60 = 1560 degrees, over two seconds.
		wheel.animate().rotation(1440 + index * 360f / PRIZES.length).setDuration(2000);
		// Whole prizes print without a decimal: 2f shows as 2, while 1.5f stays 1.5.
		String coins = prize == (int) prize ? "" + (int) prize : "" + prize;
		result.setText(getString(R.string.lottery_won, coins));
	}
}
