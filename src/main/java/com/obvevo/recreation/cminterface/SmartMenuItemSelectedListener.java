package com.obvevo.recreation.cminterface;

/**
 * Receives the chosen color id; the same call covers both selecting and deselecting.
 */
public interface SmartMenuItemSelectedListener {
	/**
	 * 选中或者取消某一个选项
	 * @param selColorId 颜色id
	 */
	public void onSelected(int selColorId);
}
