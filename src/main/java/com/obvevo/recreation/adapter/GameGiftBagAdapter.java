/*
 * Gift bag list: MyExchangeAdapter used unchanged, with the context and GameGiftInfo list passed
 * straight through.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;

import com.obvevo.recreation.entity.GameGiftInfo;

import java.util.List;

/**
 * 我的礼包列表的Adapter，行与兑换列表相同（图标、名称、价格）。
 */
public class GameGiftBagAdapter extends MyExchangeAdapter {

	public GameGiftBagAdapter(Context c, List<GameGiftInfo> list) {
		super(c, list);
	}
}
